/*
 * Wraps one device command per method on top of CSComm: access-code handling, unit text for one
 * channel, device identity and version, upgrade-file transfer, and log records. Nearly every
 * method follows the same steps. It asks calculateTotalNeedReceiveBytes to size a
 * CSCommDataAnalysisObj for the expected payload, allocates a response buffer of that total, and
 * builds the command through getCommandsUtil (two methods build their command bytes inline
 * instead). It then passes everything to sendCommand and either decodes the buffer or hands back
 * the reply code. Access rights share state through the Device: requestAccessCode stores the code
 * on it, saveAccessRight and releaseAccessRight send that stored code, and releaseAccessRight
 * zeroes it. Sizing failures and caught exceptions yield -255 (or null for object results).
 */
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_DEVICE_ID;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm310.command.Commands;
import com.cs.device.Device;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract, so it is used through a subclass; each instance owns its own command builder.
 */
public abstract class CSCOMMExtend extends CSComm {

    private static final Logger logger = LogManager.getLogger();

    /**
     * The builder every method reaches through getCommandsUtil(), never the field directly, so
     * replacing it with setCommandsUtil or overriding the getter changes the command bytes for all
     * methods.
     */
    private Commands commandsUtil = new Commands();


    /**
     * Read IMG file
     *
     * @param offsize
     * @param fileSize
     * @param fileName
     */
    @Override
    public byte[] readIMGFile(Device dev, int offsize, int fileSize, byte[] fileName) {
        try {
            // The expected payload is the full requested fileSize; calculateTotalNeedReceiveBytes
            // turns it into the total byte count that sendCommand must receive.
            int needReceivedDataSizeInt = fileSize;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return null;
            }
            // The returned array has the length stored in obj, which is derived from fileSize and
            // is not necessarily equal to it.
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            Commands commands = getCommandsUtil();
            int reply = this.sendCommand(dev, commands.commandReadIMGFile(offsize, fileSize, fileName), response, obj);
            // A reply of 0 counts as failure here, unlike the many methods below that accept any
            // reply >= 0.
            if (reply <= 0) {
                return null;
            }

            return response;
        } catch (Exception e) {
            // Exceptions are printed and then fall through to the null return below.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Commands getCommandsUtil() {
        return commandsUtil;
    }

    public void setCommandsUtil(Commands commandsUtil) {
        this.commandsUtil = commandsUtil;
    }

    /**
     * Retrieve access code
     *
     * @param dev device info
     * @return Access code is set to parameter dev passed in; return
     * access code if successful, return negative number if failed; return
     * the value of dev's logger access code
     */
    @Override
    public short requestAccessCode(Device dev) {
        try {


            // check if current access code is valid
            if (checkAccessCode(dev) >= 0) {
                // current access code is valid
                return dev.getLoggerAccessCode();
            }

            // A 4-byte payload is expected; only its first two bytes are read, as the short access
            // code.
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            int reply = this.sendCommand(dev, getCommandsUtil().commandLoggerRequestAccessCode(), response, obj);
            // On a negative reply the Device keeps its previous code, and that old value is
            // returned instead of the reply code.
            if (reply >= 0) {
                dev.setLoggerAccessCode(CommConst.bytesToShort(response[0], response[1]));
                logger.info("Access code " + CommConst.bytesToShort(response[0], response[1]));
            }

            return dev.getLoggerAccessCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught.
        return -255;

    }

    /**
     * Returns -1 without contacting the device when the code cannot be checked, which makes
     * requestAccessCode ask for a new one; otherwise returns the device's reply, where >= 0 means
     * the stored code is accepted.
     */
    private int checkAccessCode(Device dev) {
        int reply = -1;
        try {

            // No software version means getDeviceInfoByDeviceAddress has not filled in this
            // Device, so the check is skipped.
            if (dev.getSoftwareVersion() == null) {
                return reply;
            }

            // Only these three device identifications bypass the firmware threshold below and are
            // always checked on the device.
            if (!(dev.getIdentification() == CommConstDS310.S331_DEVICE_ID
                    || dev.getIdentification() == CommConstDS310.S551_DEVICE_ID
                    || dev.getIdentification() == CommConstDS310.S551_P6_DEVICE_ID)) {
                // String.compareTo is a character-by-character comparison, not a numeric one:
                // "1.51" against "1.50" gives > 0 and against "1.51" gives 0, so both return -1,
                // while "1.52" gives < 0 and the check proceeds. Only the device's version is
                // trimmed.
                String firmwareVersion = "1.51";
                if(firmwareVersion.compareTo(dev.getSoftwareVersion().trim()) >= 0) {
                    return reply;
                }
            }

            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // The stored code goes out as the two bytes from shortToByteArray, the reverse of the
            // bytesToShort decoding in requestAccessCode.
            byte[] accessCodeByte = CommConst.shortToByteArray(dev.getLoggerAccessCode());
            reply = this.sendCommand(dev, getCommandsUtil().commandLoggerCheckAccessCode(accessCodeByte), response, obj);

            return reply;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    /**
     * Write current access code to device
     *
     * @param dev device info
     * @return 0 for success, negative values for failures.
     */
    @Override
    public int saveAccessRight(Device dev) {
        // Sends the code already stored on dev, so requestAccessCode must have set it first.
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            System.out.println("saveAccessRight dev.getLoggerAccessCode()=" + dev.getLoggerAccessCode());
            int reply = this.sendCommand(dev,
                    getCommandsUtil().commandLoggerSaveAccessRight(CommConst.shortToByteArray(dev.getLoggerAccessCode())), response, obj);
            System.out.println("saveAccessRight reply=" + reply);
            if (reply >= 0) {
                System.out.println("saveAccessRight suc access code is " + dev.getLoggerAccessCode());
                return reply;
            } else if (this.checkIfBusy(reply)) {
                {
                    // Busy handling: wait 100 ms, then make up to 200 attempts 100 ms apart,
                    // stopping at the first reply that checkIfBusy rejects. Each attempt is a
                    // recursive call that can itself enter this loop when it sees busy again.
                    Thread.sleep(100);
                    for (int j = 0; j < 200; ++j) {
                        // A fresh code is requested before each retry, so the recursive call sends
                        // whatever code the device accepts or hands out now.
                        this.requestAccessCode(dev);
                        reply = this.saveAccessRight(dev);
                        if (!this.checkIfBusy(reply)) {
                            break;
                        }
                        Thread.sleep(100);
                    }
                }
            }
            // Reached after the busy retries, or directly for any other negative reply; the last
            // reply is returned.
            System.out.println("saveAccessRight fail access code is " + dev.getLoggerAccessCode());
            return reply;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    /**
     * Release updated access right
     *
     * @param dev device info
     * @return 0 for success, negative values for failures.
     */
    @Override
    public int releaseAccessRight(Device dev) {
        try {

            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // Like saveAccessRight, this sends the code stored on dev.
            int reply = this.sendCommand(dev,
                    getCommandsUtil().commandLoggerReleaseAccessRight(CommConst.shortToByteArray(dev.getLoggerAccessCode())), response, obj);
            if (reply >= 0) {
                /**
                 * The device can be accessed by anyone now. So access code
                 * needs to be reset.
                 */
				short resetAccessCode = 0x0000;
                // After a successful release the stored code becomes zero. A later
                // requestAccessCode therefore checks code zero first and requests a new code if
                // the device rejects it.
                dev.setLoggerAccessCode(resetAccessCode);

                return reply;
            }
            else if (this.checkIfBusy(reply)) {
                /**
                 * check if device is busy , and then wait some time
                 */
                {
                    // Same 100 ms / 200-attempt busy loop as saveAccessRight. No new code is
                    // requested here, because the release must send the code that was granted.
                    Thread.sleep(100);
                    for (int j = 0; j < 200; ++j) {

                        reply = this.releaseAccessRight(dev);
                        if (!this.checkIfBusy(reply)) {
                            break;
                        }
                        Thread.sleep(100);
                    }

                }
            }
            return reply;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    /**
     * Unlock the device
     *
     * @param dev device info
     * @return reply of the device, negative values for failures
     */
    public int unlockDevice(Device dev) {
        try {

            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // Only the reply is used; the 4-byte response payload is not decoded, and the reply is
            // returned whether negative or not.
            int reply = this.sendCommand(dev,
                    getCommandsUtil().commandLoggerUnlockDevice(), response, obj);
            if (reply < 0) {
                return reply;
            }
            return reply;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    @Override
    public String getSingleChannelUnitText(Device dev, int channelNumber) {

        try {
            int oneTimeCount = 1;
            // Requests a single channel's setting block, starting at channelNumber with a count of
            // one.
            byte[] comm = getCommandsUtil().commandGetMeasurementChannelSetting(channelNumber, oneTimeCount);
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            // each channel setting block is 204 bytes long
            if (!calculateTotalNeedReceiveBytes(oneTimeCount * 204, obj)) {

                return null;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            int reply = this.sendCommand(dev, comm, response, obj);
            // A zero-length reply is treated as failure, as in readIMGFile.
            if (reply <= 0) {

                return null;
            }
            // Only the first 204 bytes are parsed; the rest of the buffer sized by obj is ignored.
            byte[] singleChannelPacket = Arrays.copyOfRange(response, 0, 204);
            CSCOMM_DS310_CHANNEL_SETTING structValue = new CSCOMM_DS310_CHANNEL_SETTING();
            if (!structValue.parseByteArray(singleChannelPacket)) {
                return null;
            }
            // Index 0 selects the text held in UnitInASCII, decoded up to its first zero byte; any
            // other index is resolved by getPreDefinedUnit. The byte goes through byteToInt first,
            // so a raw byte above 127 is not read as negative.
            if (CommConst.byteToInt(structValue.UnitIndex) == 0) {
                return this.byteArrayToUTFStringStopAt0(structValue.UnitInASCII);
            } else {
                return this.getPreDefinedUnit(CommConst.byteToInt(structValue.UnitIndex));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronize running protocol data
     */
    @Override
    public int synchronizeRunningProtocolData(Device dev, short accessCode) {
        // Sends the accessCode argument rather than dev's stored code, so the caller chooses which
        // code authorises the call.
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            System.out.println("synchronizeRunningProtocolData/accessCode=" + accessCode);
            // The reply is returned unchanged on both paths; only the printed message differs.
            int reply = this.sendCommand(dev,
                    getCommandsUtil().commandLoggerSynchronizeRunningFile(CommConst.shortToByteArray(accessCode)), response, obj);
            if (reply >= 0) {
                System.out.println(" synchronizeRunningProtocolData suc  ");
                return reply;
            } else {
                System.out.println("synchronizeRunningProtocolData fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    /**
     * Filter Extern Analogue Sensor That Measure NA
     *
     * @param values not Null
     * @return ArrayList without those devices
     */
    private ArrayList<CSCOMM_DS310_CHANNEL_SETTING> filterNAMeasureType(
            ArrayList<CSCOMM_DS310_CHANNEL_SETTING> values) {
        // Builds a new list and leaves values untouched; a null values makes the for-each throw
        // NullPointerException.
        ArrayList<CSCOMM_DS310_CHANNEL_SETTING> list = new ArrayList<CSCOMM_DS310_CHANNEL_SETTING>();

        for (CSCOMM_DS310_CHANNEL_SETTING value : values) {

            // An entry is dropped when its measure type is NA and either it is an external
            // analogue slave, or it is a bus sensor whose SubDeviceID minus 32768 minus SlaverAddr
            // equals DEVICE_TYPE_EXT_ANALOGUE. For example, with SlaverAddr 5 and SubDeviceID
            // equal to 32773 plus that constant, the difference matches and the entry is skipped.
            if ((value.SlaverType == CSCOMM_DS310_CHANNEL_SETTING.MEA_SLAVE_TYPE_EXTERANL_ANA
                    && value.MeasureType == CSCOMM_DS310_CHANNEL_SETTING.MEASURE_TYPE_NA)
                    || (value.SlaverType == CSCOMM_DS310_CHANNEL_SETTING.MEA_SLAVE_TYPE_BUS_SENSOR
                    && value.MeasureType == CSCOMM_DS310_CHANNEL_SETTING.MEASURE_TYPE_NA
                    && (value.SubDeviceID - 32768
                    - value.SlaverAddr) == CSCOMM_DS310_CHANNEL_SETTING.DEVICE_TYPE_EXT_ANALOGUE)) {
                //filter NA slave device that with specific address
                continue;
            }

            list.add(value);

        }
        return list;
    }

    /**
     * Get Single Slave Device Information
     */
    public Device getDeviceInfoByDeviceAddress(String address) {
        // Returns a new Device describing whatever answers at address, or null when sizing,
        // sending, parsing or any step throws.
        Device mySingleDevice = null;

        byte[] comm = getCommandsUtil().commandGetDeviceInfo();
        CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
        // A sizing failure returns null before the try block, so no Device is created.
        if (!calculateTotalNeedReceiveBytes(8, obj)) {

            return mySingleDevice;
        }

        byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
        try {
            mySingleDevice = new Device();
            // The temporary Device carries only the address and an empty UUID, which is all
            // sendCommand gets to reach the unit before its identity is known.
            mySingleDevice.setAddress(address);
            mySingleDevice.setUUID("");
            int reply = this
                    .sendCommand(mySingleDevice, comm, response, obj);
            // The 8-byte payload is parsed as a CSCOMM_DEVICE_ID; a zero or negative reply, or a
            // failed parse, yields null.
            if (reply > 0) {
                CSCOMM_DEVICE_ID deviceID = new CSCOMM_DEVICE_ID();
                if (deviceID.parseByteArray(response)) {
                    mySingleDevice.setIdentification(deviceID.DeviceIdentification);
                    int num = deviceID.SoftwareVersion;
                    // SoftwareVersion arrives as a signed byte; adding 256 to negatives maps it
                    // back to 0..255.
                    num = num < 0 ? num + 256 : num;
                    // For a non-negative num, num / 10 * 10 + num % 10 equals num, so the version
                    // is num / 100. For example, 151 gives 1.51f, whose double form 1.5099999904…
                    // rounds HALF_UP at scale 2 to "1.51". This is the format checkAccessCode
                    // compares against.
                    BigDecimal bd = new BigDecimal((num / 10 * 10 + num % 10) / 100.0f);
                    bd = bd.setScale(2, RoundingMode.HALF_UP);
                    String softwareVersion = bd.toString();
                    if (softwareVersion != null)
                    {
                        mySingleDevice.setSoftwareVersion(softwareVersion.trim());
                    }
                    else
                    {
                        mySingleDevice.setSoftwareVersion("0");
                    }
                    mySingleDevice.setBusVersion(deviceID.BusVersion);
                    // Left-pads the serial number with zeros to eight characters: 12345 becomes
                    // "00012345". Longer values are kept as they are.
                    String uuid = String.valueOf(deviceID.DeviceSerialNumber);
                    int length = uuid.length();
                    for (int i = 0; i < 8 - length; i++) {
                        uuid = "0" + uuid;
                    }
                    mySingleDevice.setUUID(uuid);
                } else {

                    mySingleDevice = null;
                }

            } else {

                mySingleDevice = null;
            }
        }
        catch (Exception e) {
            // Any exception, including one from parsing, discards the partly filled Device without
            // printing a trace.
            mySingleDevice = null;
        }
        return mySingleDevice;
    }

    public int startTransferUpgradeFile(Device dev, int size) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            // Announces an upgrade of size bytes; the reply is returned unchanged on both paths.
            int reply = this.sendCommand(dev, getCommandsUtil().commandStartTransferUpgradeFile(size), response, obj);
            if (reply >= 0) {
                System.out.println(" startTransferUpgradeFile suc  ");
                return reply;
            } else {
                System.out.println("startTransferUpgradeFile fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    public int transferUpgradeFile(Device dev, int offset, int length, byte[] data) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            // Timestamp taken just before the send, so the logged time covers one chunk's full
            // round trip through sendCommand.
            long currentTS = System.currentTimeMillis();

            // Sends length bytes of data for the file position offset; the 4-byte response is not
            // decoded.
            int reply = this.sendCommand(dev, getCommandsUtil().commandTransferUpgradeFile(offset, length, data), response, obj);

            logger.info("trans offset = " + offset + " length=" + length + " timespent = " + (System.currentTimeMillis() - currentTS));


            if (reply >= 0) {
                System.out.println(" transferUpgradeFile suc  ");
                return reply;
            } else {
                System.out.println("transferUpgradeFile fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    public int transferUpgradeFileFinished(Device dev, int sys_type) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            // sys_type is passed straight to the command builder, and the reply is returned on
            // both paths.
            int reply = this.sendCommand(dev, getCommandsUtil().commandTransferUpgradeFinished(sys_type), response, obj);
            if (reply >= 0) {
                System.out.println(" transferUpgradeFileFinished suc  ");
                return reply;
            } else {
                System.out.println("transferUpgradeFileFinished fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    public int getColorDisplaySystemType(Device dev) {
        try {
            // Five payload bytes are expected, but only the first is returned.
            int needReceivedDataSizeInt = 5;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            int reply = this.sendCommand(dev, getCommandsUtil().commandGetColorDisplaySystemType(), response, obj);
            if (reply >= 0) {
                System.out.println("getColorDisplaySystemType suc  ");
                // response[0] is a signed byte widened to int, so raw values above 127 come back
                // negative.
                return response[0];
            } else {
                System.out.println("getColorDisplaySystemType fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    public int readUpgradeProgress(Device dev) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            int reply = this.sendCommand(dev, getCommandsUtil().commandReadUpgradeProgress(), response, obj);
            if (reply >= 0) {
                System.out.println("readUpgradeProgress suc  ");
                // As in getColorDisplaySystemType, the progress is the first payload byte,
                // sign-extended to int.
                return response[0];
            } else {
                System.out.println("readUpgradeProgress fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    @Override
    public int getS418LOGRecordNum(Device dev) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            int reply = this.sendCommand(dev, getCommandsUtil().commandGetS418LOGRecordNum(), response, obj);
            // Success needs a positive reply; the first four bytes become the count using
            // byteArrayToInt's byte order.
            if (reply > 0) {
                byte[] countArray = new byte[4];
                countArray[0] = response[0];
                countArray[1] = response[1];
                countArray[2] = response[2];
                countArray[3] = response[3];
                int count = CommConst.byteArrayToInt(countArray);
                return count;
            } else {
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    @Override
    public float testS461_2(Device dev) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // The command bytes are built inline instead of through the Commands builder.
            byte[] commandPack = new byte[4];
            commandPack[0] = 0x0f;
            commandPack[1] = 0x01;
            commandPack[2] = 0x1c;
            commandPack[3] = 0x00;

            this.sendCommand(dev, commandPack, response, obj);
            {
                byte[] countArray = new byte[4];
                countArray[0] = response[0];
                countArray[1] = response[1];
                countArray[2] = response[2];
                countArray[3] = response[3];
                // The first four response bytes are decoded as a float with
                // CommConst.byteArrayToFloat. Sizing failures and exceptions return -255 converted
                // to a float.
                float valueF = CommConst.byteArrayToFloat(countArray);

                return valueF;
            }


        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    @Override
    public int testS461(Device dev) {
        try {
            // The first query expects a one-byte payload, so obj and the buffer are sized for it.
            int needReceivedDataSizeInt = 1;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            byte[] commandPack = new byte[4];
            int reply = 0;


            //time zone or option
            {
                commandPack = new byte[4];
                commandPack[0] = 0x0f;
                commandPack[1] = 0x04;
                commandPack[2] = 0x0c;
                commandPack[3] = 0x00;


                reply = this.sendCommand(dev, commandPack, response, obj);
                // A zero or negative reply on the first query returns at once, and the second
                // query is never sent.
                if (reply <= 0) {
                    return reply;
                }
                byte[] countArray = new byte[1];
                countArray[0] = response[0];

                // The option byte is only printed, not returned.
                System.out.println("option type = " + response[0]);
            }

            //cold energy
            {
                commandPack = new byte[4];
                commandPack[0] = 0x0f;
                commandPack[1] = 0x00;
                commandPack[2] = 0x07;
                commandPack[3] = 0x00;


                // The second query expects four bytes, so a new obj and a larger buffer replace
                // the one-byte ones. Reusing the first buffer would be too small.
                needReceivedDataSizeInt = 4;
                obj = new CSCommDataAnalysisObj();
                if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                    return -255;
                }

                response = new byte[obj.getTotalNeedReceiveBytes()];
                reply = this.sendCommand(dev, commandPack, response, obj);

                // The float is printed only on a positive reply; nothing from it is returned.
                if (reply > 0) {
                    byte[] countArray = new byte[4];
                    countArray[0] = response[0];
                    countArray[1] = response[1];
                    countArray[2] = response[2];
                    countArray[3] = response[3];
                    float valueF = CommConst.byteArrayToFloat(countArray);

                    System.out.println("cold energy = " + valueF);
                }

            }

            // Returns the first byte of the second query's buffer, whatever that send's reply was.
            return response[0];

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    @Override
    public int getS418LOGRecordStartTime(Device dev, Calendar startTime, Calendar stopTime) {
        try {
            // Eight payload bytes: a 4-byte start value followed by a 4-byte end value, each in
            // seconds.
            int needReceivedDataSizeInt = 8;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            int reply = this.sendCommand(dev, getCommandsUtil().commandGetS418LOGRecordStartEndTime(), response, obj);
            if (reply > 0) {
                byte[] countArray = new byte[4];
                countArray[0] = response[0];
                countArray[1] = response[1];
                countArray[2] = response[2];
                countArray[3] = response[3];
                int startTimeT = CommConst.byteArrayToInt(countArray);

                logger.info("start time = "+startTimeT);
                // The value is multiplied by 1000L so the product is a long: 1,000,000,000 seconds
                // times 1000 is 10^12, which would overflow an int multiplication. The caller's
                // Calendar is changed in place, so it must be non-null.
                startTime.setTimeInMillis(startTimeT * 1000L);

                countArray = new byte[4];
                countArray[0] = response[4];
                countArray[1] = response[5];
                countArray[2] = response[6];
                countArray[3] = response[7];

                int endTime = CommConst.byteArrayToInt(countArray);


                logger.info("endTime time = "+endTime);
                // The end value fills stopTime in the same way, from bytes 4 to 7.
                stopTime.setTimeInMillis(endTime * 1000L);


                // Success returns 1 rather than the reply; a zero or negative reply is passed back
                // and neither Calendar is touched.
                return 1;
            } else {
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    @Override
    public int setS418LogContinuallyStartLine(Device dev, int startLine) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // startLine goes to the command builder, and the device's reply is returned without
            // decoding the 4-byte payload.
            int reply = this.sendCommand(dev, getCommandsUtil().commandSetS418LOGRecordStartLine(startLine), response, obj);
            return reply;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

}
