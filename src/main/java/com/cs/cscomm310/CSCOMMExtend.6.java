/*
 * Wraps individual device commands in request/response exchanges. Each public method gets a
 * request from the inherited command builder and asks calculateTotalNeedReceiveBytes how large the
 * reply buffer must be. It then allocates that buffer and hands request and buffer to sendCommand.
 * A reply of zero or less is treated as failure: int methods pass it back, and others turn it into
 * null or an empty list. A positive reply means the buffer is read as a status byte, a four-byte
 * integer, one parsed struct or a run of fixed-size records; every call builds its own
 * CSCommDataAnalysisObj and buffer, and exceptions thrown inside each try block are printed and
 * mapped to -255 or null.
 */
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_ALARM_SETTINGS;
import com.cs.cscomm.structs.CSCOMM_CURVE_GRAPHIC_YAXIS;
import com.cs.cscomm.structs.CSCOMM_DEVICE_ID;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm.structs.CSCOMM_DS310_DISPLAY_SETTING;
import com.cs.cscomm.structs.CSCOMM_LOCATION_CHANNEL;
import com.cs.cscomm.structs.CSCOMM_S307_ALARM_SETTINGS;
import com.cs.cscomm.structs.CSCOMM_S331_ALARM_SETTING;
import com.cs.device.Device;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Left abstract; every exchange relies on getCommandsUtil, calculateTotalNeedReceiveBytes and
 * sendCommand from the superclass chain, and the sizes given to calculateTotalNeedReceiveBytes are
 * the lengths the parsing code reads, while the buffer itself is sized from whatever total obj
 * reports back.
 */
public abstract class CSCOMMExtend extends CSComm{
    /******************************  S331 **********************************************/
    public int setS331AlarmSettings(Device dev, List<CSCOMM_S331_ALARM_SETTING> alarms) {
        // Sends the whole S331 alarm list in one command and expects a 4-byte payload; on a
        // positive reply the first byte goes through CommConst.byteToInt and is returned as the
        // device status, a non-positive reply is passed through unchanged, and sizing failure or
        // an exception gives -255.
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandSetS331AlarmSettings(alarms);
            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            // calculateTotalNeedReceiveBytes fills obj with the buffer size; when it returns false
            // no exchange is attempted at all.
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            // sendCommand fills response, and its return value is the only success signal checked
            // before the buffer is read.
            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else
                return CommConst.byteToInt(response[0]);

        } catch (Exception e) {
            // The exception does not reach the caller; it is printed and reported as -255, the
            // same code used when sizing fails.
            e.printStackTrace();
            return -255;
        }
    }


    /**
     * Same exchange shape as setS331AlarmSettings but with a parameterless clear command;
     * non-positive results come either from sendCommand or, as -255, from sizing failure or an
     * exception, and positive replies yield the status byte.
     */
    public int clearS331Alarm(Device dev){
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandClearS331AlarmSettings();

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else
                return CommConst.byteToInt(response[0]);

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }


    /**
     * delayTime is encoded by the command builder; the reply is reduced to its first byte as a
     * status, so the stored delay itself can only be read back through getAlarmDelayTime.
     */
    public int setAlarmDelayTime(Device dev, int delayTime){
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandSetAlarmDelayTime(delayTime);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else
                return CommConst.byteToInt(response[0]);

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }



    public int getAlarmDelayTime(Device dev) {
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandGetAlarmDelayTime();

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                // Unlike the setters, a positive reply is read as the four-byte integer in
                // response[0..3], with CommConst.byteArrayToInt deciding the byte order; a delay
                // that decodes to zero or below falls in the same range as the error codes
                // returned above.
                byte[] countArray = new byte[4];
                countArray[0] = response[0];
                countArray[1] = response[1];
                countArray[2] = response[2];
                countArray[3] = response[3];
                int delay = CommConst.byteArrayToInt(countArray);
                return delay;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }





    /**
     * Pushes one Y-axis configuration and returns the first reply byte as status, following the
     * other single-byte setters.
     */
    public int setCurveGraphicYAxis(Device dev, CSCOMM_CURVE_GRAPHIC_YAXIS set){
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandSetCurveGraphicYAxis(set);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else
                return CommConst.byteToInt(response[0]);

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }


    public CSCOMM_CURVE_GRAPHIC_YAXIS getCurveGraphicYAxis(Device dev, int index) {
        CSCOMM_CURVE_GRAPHIC_YAXIS bean = null;
        try {

            byte[] comm = null;
            comm = getCommandsUtil().commandGetCurveGraphicYAxis(index);

            // 51 bytes is the length of one Y-axis record; the whole buffer, not a 51-byte slice,
            // is later handed to parseByteArray.
            int needReceivedDataSizeInt = 51;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return null;
            else {
                bean = new CSCOMM_CURVE_GRAPHIC_YAXIS();
                // parseByteArray's boolean result is not consulted here, so any positive reply
                // yields a bean.
                bean.parseByteArray(response);
                return bean;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Reads count location-channel records of 68 bytes each in one exchange; sizing failure or an
     * exception returns null, but a non-positive reply returns an empty list, so callers need to
     * handle both.
     */
    public ArrayList<CSCOMM_LOCATION_CHANNEL> getLocations(Device dev, int count) {
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandGetLocationChannels(count);

            // For example count 3 asks for 204 bytes.
            int needReceivedDataSizeInt = (68 * count);

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            ArrayList<CSCOMM_LOCATION_CHANNEL> ds310List = new ArrayList<>();


            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return ds310List;
            else {
                //单通道数据的长度
                int oneLen = 68;
                byte[] singlePagePacket = null;
                int copyLen = 0;
                // Walks the payload in 68-byte steps: with count 3 the slices are [0,68), [68,136)
                // and [136,204), each parsed into its own CSCOMM_LOCATION_CHANNEL; with count 0
                // the loop body never runs and a positive reply gives an empty list.
                for (int i = 0;i < needReceivedDataSizeInt;) {
                    copyLen = i + oneLen;
                    singlePagePacket = Arrays.copyOfRange(response, i, copyLen);
                    CSCOMM_LOCATION_CHANNEL structValue = new CSCOMM_LOCATION_CHANNEL();
                    if (structValue.parseByteArray(singlePagePacket) == true) {
                        ds310List.add(structValue);
                        i = i + oneLen;
                    }
                }
                return ds310List;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }








    /**
     * index selects the first alarm to read and count how many, and each S331 alarm setting is 19
     * bytes; as with getLocations, null and an empty list signal different failures.
     */
    public List<CSCOMM_S331_ALARM_SETTING> getS331AlarmSettings(Device dev, int index, int count) {
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandGetS331AlarmSettings(index,count);

            int needReceivedDataSizeInt = (19 * count);

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            List<CSCOMM_S331_ALARM_SETTING> ds310List = new ArrayList<>();

            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return ds310List;
            else {
                //单条报警设置的长度
                int oneLen = 19;
                byte[] singlePagePacket = null;
                int copyLen = 0;
                // With count 4 the payload is 76 bytes and is cut at offsets 0, 19, 38 and 57, one
                // CSCOMM_S331_ALARM_SETTING per slice.
                for (int i = 0;i < needReceivedDataSizeInt;) {
                    copyLen = i + oneLen;
                    singlePagePacket = Arrays.copyOfRange(response, i, copyLen);
                    CSCOMM_S331_ALARM_SETTING structValue = new CSCOMM_S331_ALARM_SETTING();
                    if (structValue.parseByteArray(singlePagePacket) == true) {
                        ds310List.add(structValue);
                        i = i + oneLen;
                    }
                }
                return ds310List;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Needs two exchanges: getDisplayPagesCount runs first and must report a positive page count,
     * otherwise null is returned before the display command is even built.
     */
    public ArrayList<CSCOMM_DS310_DISPLAY_SETTING> getDisplaySetting(Device dev, int startPageNO, int noOfPages) {
        try {

            ArrayList<CSCOMM_DS310_DISPLAY_SETTING> ds310List = new ArrayList<>();

            byte[] comm = null;
            // displayCount is the device's total number of display pages and is used below to stop
            // parsing early.
            int displayCount = getDisplayPagesCount(dev);
            if (displayCount <= 0) {
                //出错
                return null;
            }
            int receivedPageCount = 0;


            comm = getCommandsUtil().commandGetDisplaySetting(startPageNO,noOfPages);

            //每一页大小是5，noOfPages 页的大小是 5 * noOfPages
            int needReceivedDataSizeInt = (noOfPages * 5);

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return ds310List;
            else {
                //单页面数据的长度
                int onePageLen = 5;
                byte[] singlePagePacket = null;
                int copyLen = 0;
                // Five bytes per page: noOfPages 4 asks for 20 bytes and is cut at offsets 0, 5,
                // 10 and 15.
                for (int i = 0;i < needReceivedDataSizeInt;) {
                    copyLen = i + onePageLen;
                    singlePagePacket = Arrays.copyOfRange(response, i, copyLen);
                    CSCOMM_DS310_DISPLAY_SETTING structValue = new CSCOMM_DS310_DISPLAY_SETTING();
                    if (structValue.parseByteArray(singlePagePacket) == true) {
                        ds310List.add(structValue);
                        receivedPageCount++;
                        // The stop test compares against the device's total page count, not
                        // noOfPages or startPageNO: with 3 pages on the device and noOfPages 5,
                        // records at 0, 5 and 10 are parsed and the loop then breaks, leaving
                        // bytes 15 to 24 unread; when noOfPages is the smaller number the loop
                        // simply ends after noOfPages records.
                        if (displayCount == receivedPageCount) {
                            //已读取到全部显示页，不再读取尾部数据
                            break;
                        }
                        i = i + onePageLen;
                    }
                }
                return ds310List;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Unlike most methods here, the request is built after the buffer is sized; the order has no
     * effect because neither step uses the other's result, and a positive reply returns the first
     * byte as status.
     */
    public int clearLocationChannels(Device dev){
            try {

                byte[] comm = null;

                int needReceivedDataSizeInt = 4;


                //计算最终需要读取的数据长度
                CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
                if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                    return -255;
                }
                //装载数据
                byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

                comm = getCommandsUtil().commandClearLocationChannels();
                int reply = sendCommand(dev, comm, response, obj);
                if (reply <= 0)
                    return reply;
                else {

                    return CommConst.byteToInt(response[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return -255;
            }
    }



    /**
     * Returns the number of stored S331 alarms as the four-byte integer at the start of the reply,
     * decoded by CommConst.byteArrayToInt; non-positive replies and -255 share the int range with
     * a count of zero.
     */
    public int getS331AlarmCount(Device dev) {
        try{

            byte[] comm = null;

            int needReceivedDataSizeInt = 4;


            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            comm = getCommandsUtil().commandGetS331AlarmCount();
            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                byte[] countArray = new byte[4];
                countArray[0] = response[0];
                countArray[1] = response[1];
                countArray[2] = response[2];
                countArray[3] = response[3];
                int count = CommConst.byteArrayToInt(countArray);
                return count;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }



    /**
     * Fetches one 28-byte alarm setting chosen by alarmIndex and parses the whole buffer into a
     * new CSCOMM_ALARM_SETTINGS; sizing failure, a non-positive reply and an exception all return
     * null.
     */
    public CSCOMM_ALARM_SETTINGS getAlarmSetting(Device dev, int alarmIndex) {
        CSCOMM_ALARM_SETTINGS setting = null;
        try{

            byte[] comm = null;
            comm = getCommandsUtil().commandGetAlarmSetting(alarmIndex);

            int needReceivedDataSizeInt = 28;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return null;
            else {
                setting = new CSCOMM_ALARM_SETTINGS();
                setting.parseByteArray(response);
                return setting;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }




    /**
     * Overrides the CSComm version and returns sendCommand's result itself rather than a byte from
     * the response, so a positive value here is what sendCommand reports for success, not a device
     * status code.
     */
    @Override
    public int setAlarmSetting(Device dev, CSCOMM_ALARM_SETTINGS sets) {
        try{

            byte[] comm = null;
            comm = getCommandsUtil().commandSetAlarmSetting(sets);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            return reply;

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }


    /**
     * Same shape as setAlarmSetting: the S307 settings go out in one command and sendCommand's
     * return value is returned, while the 4-byte response buffer is filled but not read.
     */
    @Override
    public int setS307AlarmSetting(Device dev, CSCOMM_S307_ALARM_SETTINGS sets) {
        try{

            byte[] comm = null;
            comm = getCommandsUtil().commandSetS307AlarmSetting(sets);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            return reply;

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }

    @Override
    public CSCOMM_S307_ALARM_SETTINGS getS307AlarmSetting(Device dev, int index) {

        CSCOMM_S307_ALARM_SETTINGS setting = null;
        try{

            byte[] comm = null;
            comm = getCommandsUtil().commandGetS307AlarmSetting(index);

            // 48 bytes is the payload length of one S307 alarm setting.
            int needReceivedDataSizeInt = 48;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return null;
            else {
                setting = new CSCOMM_S307_ALARM_SETTINGS();
                setting.parseByteArray(response);
                // The parsed struct's AlarmIndex is overwritten with the requested index, so the
                // result carries the index that was asked for; the cast keeps only the low eight
                // bits, e.g. 300 becomes 44.
                setting.AlarmIndex = (byte)index;
                return setting;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes value to the special setting identified by index; like the other S307 setters it
     * returns sendCommand's own result.
     */
    @Override
    public int setS307SpecialSetting(Device dev, int index, int value){
            try {
                byte[] comm = null;
                comm = getCommandsUtil().commandSetS307SpecialSetting(index, value);

                int needReceivedDataSizeInt = 4;

                //计算最终需要读取的数据长度
                CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
                if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                    return -255;
                }
                //装载数据
                byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


                int reply = sendCommand(dev, comm, response, obj);
                return reply;

            } catch (Exception e) {
                e.printStackTrace();
                return -255;
            }
    }

    @Override
    public int getS307SpecialSetting(Device dev, int index){
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandGetS307SpecialSetting(index);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {

                // The setting's value is the four-byte integer at the start of the reply; a stored
                // value of zero or below is returned as-is and overlaps the range used for errors.
                byte[] countArray = new byte[4];
                countArray[0] = response[0];
                countArray[1] = response[1];
                countArray[2] = response[2];
                countArray[3] = response[3];
                int value = CommConst.byteArrayToInt(countArray);
                return value;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }



    @Override
    public int checkS307Password(Device dev, String password){
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandCheckS307Password(password);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                // response[0] is a signed byte widened to int, so a reply byte of 0x80 or above
                // comes back negative, e.g. 0xFF gives -1.
                return response[0];
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }

    /**
     * Sends the old and new passwords in one command; the first reply byte is returned raw, with
     * the same sign extension as in checkS307Password.
     */
    @Override
    public int updateS307Password(Device dev, String oldpwd, String newpwd){
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandUpdateS307Password(oldpwd, newpwd);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                return response[0];
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }

    /**
     * Same reply handling as the password methods: non-positive replies pass through, otherwise
     * the raw first byte is returned.
     */
    @Override
    public int resetS307(Device dev){
        try {
            byte[] comm = null;
            comm = getCommandsUtil().commandResetS307();

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                return response[0];
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }



    //region 获取测量通道通用设置
    public ArrayList<CSCOMM_DS310_CHANNEL_SETTING> getMeasureChannelSetting(Device dev, int startChannelNumber, int totalChannelNum) {
            // Reads totalChannelNum measurement-channel settings starting at startChannelNumber,
            // 204 bytes each; null means sizing failed or an exception was thrown, while an empty
            // list means sendCommand returned zero or less.
            try {

                ArrayList<CSCOMM_DS310_CHANNEL_SETTING> ds310List = new ArrayList<>();

                byte[] comm = null;


                comm = getCommandsUtil().commandGetMeasurementChannelSetting(startChannelNumber,totalChannelNum);

                //每通道204字节
                int needReceivedDataSizeInt = totalChannelNum * 204;


                //计算最终需要读取的数据长度
                CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
                if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                    return null;
                }
                //装载数据
                byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


                int reply = sendCommand(dev, comm, response, obj);
                if (reply <= 0)
                    return ds310List;
                else {
                    //单通道数据的长度
                    int oneChannelLen = 204;
                    byte[] singleChannelPacket = null;
                    int copyLen = 0;
                    // Example: totalChannelNum 2 asks for 408 bytes and yields the slices [0,204)
                    // and [204,408), one CSCOMM_DS310_CHANNEL_SETTING each.
                    for (int i = 0;i < needReceivedDataSizeInt;) {
                        copyLen = i + oneChannelLen;
                        singleChannelPacket = Arrays.copyOfRange(response, i, copyLen);
                        CSCOMM_DS310_CHANNEL_SETTING structValue = new CSCOMM_DS310_CHANNEL_SETTING();
                        if (structValue.parseByteArray(singleChannelPacket) == true) {
                            ds310List.add(structValue);
                            i = i + oneChannelLen;
                        }
                    }
                    return ds310List;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
    }

    //endregion

    @Override
    public int getDeviceInformation(Device dev) {
        //计算最终需要读取的数据长度
        CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
        // Sizing runs before the try block, so an exception from calculateTotalNeedReceiveBytes
        // here propagates to the caller instead of becoming -255; 8 is the expected identification
        // payload length.
        if (calculateTotalNeedReceiveBytes(8, obj) == false) {
            return -255;
        }
        //装载数据
        byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
        try {
            // The request is just the bytes of "A" in the platform default charset; no command
            // builder is involved.
            int reply = sendCommand(dev, "A".getBytes(), response, obj);
            if (reply <= 0)
                return reply;
            else {
                CSCOMM_DEVICE_ID deviceID = new CSCOMM_DEVICE_ID();
                boolean addV = deviceID.parseByteArray(response);
                if (addV == false) {
                    // -37 is returned when the identification bytes cannot be parsed, and dev is
                    // left untouched in that case.
                    return -37;
                }

                //获取设备标识
                dev.setIdentification(deviceID.DeviceIdentification);

                //获取设备软件版本信息
                int num = (int) deviceID.SoftwareVersion;
                // Maps a negative software-version value into 0..255 by adding 256, e.g. -106
                // becomes 150.
                if (num < 0) {
                    num += 256;
                }

                // For a non-negative int, num/10*10 + num%10 equals num, so this is num/100: 150
                // gives 1.5F, which setScale rounds half-up to two places and toString renders as
                // "1.50", and 123 gives "1.23".
                BigDecimal bd = new BigDecimal(((num/10*10 + num%10))/100.0F);
                bd = bd.setScale(2, RoundingMode.HALF_UP);
                String softwareVersion = bd.toString();
                if (softwareVersion != null) {
                    dev.setSoftwareVersion(softwareVersion.trim());
                } else {
                    dev.setSoftwareVersion("0");
                }

                //获取总线版本
                dev.setBusVersion(deviceID.BusVersion);

                //获取设备序列号(UUID)
                String uuid = String.valueOf(deviceID.DeviceSerialNumber);
                //如果字符串长度没有达到8位，则在开头用0补齐
                int length = uuid.length();
                // Left-pads the serial number with zeros to eight characters, so 12345 becomes
                // "00012345"; when the string already has eight or more characters the loop does
                // not run.
                for (int i=0; i < 8 - length; i++) {
                    uuid = "0" + uuid;
                }
                dev.setUUID(uuid);
            }


            // Success is reported as 0 rather than the positive reply from sendCommand; by this
            // point identification, software version, bus version and UUID have all been written
            // to dev.
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }
}
