/*
 * Wraps one device command per public method in a shared request and reply routine. Each method
 * works out a reply buffer size with calculateTotalNeedReceiveBytes, sends the command built by
 * getCommandsUtil() through sendCommand, and decodes the returned bytes into an int, a byte array
 * or a list of parsed records. A send result of zero or less counts as failure: int getters pass
 * it through or map it to -255 or -1, and array and list getters return null. Config file
 * transfers are split into slices of at most 0xe1 bytes, each sent as its own command addressed by
 * offset.
 */
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_605REPORT_FILE_INFO;
import com.cs.cscomm.structs.CSCOMM_IMG_FILE_INFO;
import com.cs.device.Device;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract, so a concrete subclass supplies whatever CSComm leaves open. The helpers called on
 * this (calculateTotalNeedReceiveBytes, sendCommand, getCommandsUtil) are not defined in this
 * class.
 */
public abstract class CSCOMMExtend extends CSComm{
	
	/**
	 * Log4j logger for this class, used only by the debug lines that report the reply size of the
	 * alarm, calibration and 605 report file reads.
	 */
	private static final Logger logger = LogManager.getLogger();
	
	/**
	 * 获取最大通道数
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getMaxChannelCount(Device dev) {
		// Pattern shared by most int getters here: ask for a 4-byte payload, let
		// calculateTotalNeedReceiveBytes put the full receive length into obj, allocate exactly
		// that many bytes, send, then decode.
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			// A false result means no buffer size could be worked out, so nothing is sent and the
			// call reports -255.
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
	        byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			
			// sendCommand fills response in place and returns an int. Only a positive value is
			// taken as a reply that holds data.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetMaxChannelCount(), response, obj);
	        // Zero or a negative code from sendCommand is returned unchanged, so callers can tell
	        // send results apart from the -255 this method produces itself.
	        if(reply<=0) {
                return reply;
            }else {
                // Only the first payload byte carries the answer, converted with
                // CommConst.byteToInt. The other three bytes of the 4-byte payload are ignored.
                return CommConst.byteToInt(response[0]);
            }
		}catch(Exception e) {
			// Any exception is printed to standard error and turned into -255, the same code used
			// when sizing fails.
			e.printStackTrace();
			return -255;
		}		
	}
		
	/**
	 * Same send-and-read-first-byte sequence as getMaxChannelCount, using the application ID
	 * command. It returns -255 on a sizing failure or exception and passes through a send result
	 * of zero or less.
	 */
	public int getDeviceAppID(Device dev) {

		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
	        byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetDeviceAppID(), response, obj);
	        if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
		}catch(Exception e) {			
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取启动PIC ID
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getStartPICID(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
				
			// The start PIC ID is decoded from one byte only, so values above one byte cannot come
			// back through this method.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetStartPICID(), response, obj);
		    if(reply<=0) {
	            return reply;
	        }else {
	            return CommConst.byteToInt(response[0]);
	        }			
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取传感器版本
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getSensorVersion(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
				
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetSersorVersion(), response, obj);
		    if(reply<=0) {
	            return reply;
	        }else {
	            return CommConst.byteToInt(response[0]);
	        }	
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取设备控制
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getDeviceControl(Device dev) {
		try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }
            //初始化一个字节数组
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            
            // Read counterpart of setDeviceControl: the current control value comes back as the
            // first reply byte.
            int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetDeviceControl(), response, obj);
            if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }   
        }catch(Exception e) {
            e.printStackTrace();
            return -255;
        }
	}
	
	/**
	 * 设置设备控制
	 * 
	 * @param dev
	 * @param control
	 * 
	 * @return
	 */
	public int setDeviceControl(Device dev, byte control) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
		    // The control byte goes unchanged into the command builder. The value returned is the
		    // device's reply byte, not the value written.
		    int reply = this.sendCommand(dev, this.getCommandsUtil().commandSetDeviceControl(control), response, obj);
	        if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }	
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}		
	}
	/**
	 * 获取设备的IO扩展板ID
	 * 
	 * @param dev
	 * @param terminalID
	 * 
	 * @return int
	 */
	public int getDeviceOptionBoardId(Device dev, int terminalID) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
		    // terminalID selects which terminal's option board is queried. It is handed to the
		    // command builder without any range check here.
		    int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetOptionBoardId(terminalID), response, obj);		    
		        if(reply<=0) {
	                return reply;
	            }
		        // Only the first two payload bytes form the board ID.
		        byte[] singlePacket = new byte[2];		        
		        singlePacket = Arrays.copyOfRange(response, 0, 2);
		        // CommConst.byteArrayToShort decides the byte order. The short is widened to int
		        // with its sign kept, so an ID with the top bit set is returned as a negative
		        // number.
		        short boardID = CommConst.byteArrayToShort(singlePacket);				
		        return boardID;
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}		
	}

	/**
	 * 设置通道数
	 * 
	 * @param dev
	 * @param num
	 * 
	 * @return
	 */
	public int setChannelCount(Device dev, int num) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];		
		    // num goes to the command builder as an int with no range check here. The first reply
		    // byte is the result.
		    int reply = this.sendCommand(dev, this.getCommandsUtil().commandSetChannelCount(num), response, obj);
	        if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }	
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取显示页数量
	 * 
	 * @param dev
	 * 
	 * @return 显示页数量
	 */
	public int getDisplayPagesCount(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
				
			// The page count is read from a single reply byte, like the other one-byte getters.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetDisplayPagesCount(), response, obj);
		    if(reply<=0) {
	            return reply;
	        }else {
	            return CommConst.byteToInt(response[0]);
	        }
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}

	/**
	 * 获取实时采集的通道数量
	 * @param dev
	 * 
	 * @return 实时采集的通道数量
	 */
	public int getLocationChannelCount(Device dev) {
		try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }
            //初始化一个字节数组
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            
            // Counts only the channels being captured in real time; the decoding is the same
            // one-byte read as the getters above.
            int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetLocationChannelCount(), response, obj);
            if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return -255;
        }
	}
	
	/**
	 * 设置显示页数
	 * 
	 * @param dev
	 * @param num
	 * 
	 * @return
	 */
	public int setDisplayPagesCount(Device dev, int num) {
		try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }
            //初始化一个字节数组
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
            // Mirrors setChannelCount but uses the display page command. A send result of zero or
            // less is passed back unchanged.
            int reply = this.sendCommand(dev, this.getCommandsUtil().commandSetDisplayPagesCount(num), response, obj);
            if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return -255;
        }
	}
	
	/**
	 * 分段写入配置文件
     *
     * @param dev
	 * 
	 * @param data
	 * 
	 * @return
	 */
	public int setConfigFile(Device dev, byte[] data) {
		// 0xe1 (225) bytes is the largest slice sent in one write command; the chunked read below
		// uses the same limit.
		int MaxSizeOnce = 0xe1;
		int offset = 0;
		int size = data.length;
		byte[] tmp = null;
		// Sends full 225-byte slices while more than 225 bytes remain. For 500 bytes, offsets 0
		// and 225 are sent here and the last 50 bytes at offset 450 go through the tail branch.
		// For exactly 450 bytes, the loop sends one slice and the tail sends the second 225.
		while(size > MaxSizeOnce ) {
			tmp = new byte[MaxSizeOnce];
			System.arraycopy(data, offset, tmp, 0, MaxSizeOnce);
			
			System.out.println("offset = " + offset + "  size = " + MaxSizeOnce);
			int reply = this.setConfigFile(dev, MaxSizeOnce, offset, tmp);
			System.out.println(reply);
			// Stops at the first slice whose reply is negative, so slices already written stay on
			// the device. A reply of zero does not stop the loop.
			if(reply<0) {
			    return -255;
			}
			size -= MaxSizeOnce;
			offset += MaxSizeOnce;			
		}
		// After the loop, size is between 0 and 225. It is 0 only when data was empty, in which
		// case nothing is sent at all.
		if(size != 0) {
			tmp = new byte[size];
			System.arraycopy(data, offset, tmp, 0, size);
			
			System.out.println("offset = " + offset + "  size = " + size);
			int reply = this.setConfigFile(dev, size, offset, tmp);
			if(reply<0) {
                return -255;
            }
		}
		// 0 means no slice got a negative reply.
		return 0;
	}
	
	/**
	 * 写入配置文件(一次性写入)
	 * 
	 * @param size
	 * 
	 * @param offset
	 * 
	 * @param data
	 * 
	 * @return
	 */
	public int setConfigFile(Device dev, int size, int offset, byte[] data) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			// size, offset and data travel together in one write command. The chunked overload
			// always passes size equal to data.length.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandSetConfigFile(size, offset, data), response, obj);
			if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取配置文件大小
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getConfigFileSize(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];	
		    
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetConfigFileSize(), response, obj);
			// Unlike most getters here, any send result of zero or less is replaced by -255 rather
			// than passed through.
			if(reply<=0) {
                return -255;
            }else {
                // The whole response array, not a 4-byte copy, is handed to
                // CommConst.byteArrayToInt to form the size.
                return CommConst.byteArrayToInt(response);
            }
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}		
	}
	
	/**
	 * 获取配置文件内容
	 * 
	 * @param dev
	 * 
	 * @param size
	 * 			字节数组长度
	 * @return
	 */
	public byte[] getConfigFile(Device dev, int size) {
		// size is the total file length, typically the value from getConfigFileSize. The array is
		// filled slice by slice at matching offsets. A negative size makes this allocation throw,
		// and this method has no catch.
		byte[] array = new byte[size];
		int offset = 0;
		
		final int MaxSizeOnce = 0xe1;
		
		// Reads 225-byte slices while more than 225 bytes are still missing. For size 500, slices
		// are read at offsets 0 and 225, and the tail reads 50 bytes at 450. For size 0, nothing
		// is requested and an empty array is returned.
		while(size - offset > MaxSizeOnce) {
			
			byte[] tmp = new byte[MaxSizeOnce];
			
			tmp = this.getConfigFile(dev, MaxSizeOnce, offset);
			
			System.out.println("offset = " + offset + "  size = " + MaxSizeOnce);
			
			// One failed slice throws away the whole read and returns null; partial data is never
			// returned.
			if(tmp == null) {
				return null;
			}
			
			// Copies only 225 bytes of the slice, so any extra bytes in the single read's buffer
			// are dropped.
			System.arraycopy(tmp, 0, array, offset, MaxSizeOnce);
			
			offset += MaxSizeOnce;
		}
		
		// Reads whatever is left, between 1 and 225 bytes, in one last request.
		if(offset != size) {
			byte[] tmp = new byte[size - offset];
			tmp = this.getConfigFile(dev, (size - offset), offset);
			if(tmp == null) {
				return null;
			}			
			System.arraycopy(tmp, 0, array, offset, (size - offset));
			
			offset += (size - offset);
			
			System.out.println("offset = " + offset + "  size = " + (size - offset));
		}
		
		return array;
	}
	
	/**
	 * 获取配置文件内容(一次性读取)
	 * 
	 * @param dev
	 * 
	 * @param size
	 * 			读取字节数组长度
	 * 
	 * @param offset
	 *           偏移量
	 * 
	 * @return
	 */
	public byte[] getConfigFile(Device dev, int size, int offset) {
		try {
            // The requested payload length equals the slice size, so the reply buffer grows with
            // size instead of the fixed 4 bytes used elsewhere.
            int needReceivedDataSizeInt = size;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return null;
            }
            //初始化一个字节数组
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];	
            
            int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetConfigFile(size, offset), response, obj);
            if(reply<=0) {
                System.out.println(reply);
                return null;
            }else {
                // The whole receive buffer is returned and may be longer than size. The chunked
                // caller copies only the bytes it asked for.
                return response;
            }
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * 设备重启
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int actRestart(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];	
		    
			// Sends the restart command and reports the first reply byte. Nothing here waits for
			// the device to come back afterwards.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandRestartDevice(), response, obj);
			if(reply <= 0) {
				return reply;
			}else {
				return CommConst.byteToInt(response[0]);	
			}
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
		
	}
	
	/**
	 * 保存设备参数
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int actSaveConfigure(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];	
		    
			// Sends the save command; the first reply byte is the result, decoded like the other
			// one-byte getters.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandACTSaveConfigure(), response, obj);
			if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}

	
	/**获取图片文件数量
	 * @param dev
	 * @return 图片文件数量
	 */
	@Override
	public int getIMGFileCount(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetIMGFileCount(), response, obj);
			if(reply <= 0) {
				return reply;
			}else {
				// The count is built from the first four payload bytes by
				// CommConst.byteArrayToInt, unlike the one-byte getters above.
				byte[] countArray = new byte[4];
				countArray[0] = response[0];
				countArray[1] = response[1];
				countArray[2] = response[2];
				countArray[3] = response[3];
				int count = CommConst.byteArrayToInt(countArray);
                return count;
			}			
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
		
	}	
	
	/**获取605报告文件数量
	 * @param dev
	 * @return 605报告文件数量
	 */
	@Override
	public int get605ReportFileCount(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			// Same four-byte count decoding as getIMGFileCount, using the 605 report count
			// command.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGet605ReportCount(), response, obj);
			if(reply <= 0) {
				return reply;
			}else {
				byte[] countArray = new byte[4];
				countArray[0] = response[0];
				countArray[1] = response[1];
				countArray[2] = response[2];
				countArray[3] = response[3];
				int count = CommConst.byteArrayToInt(countArray);
                return count;
			}			
			
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
		
	}
	
	/**获取报警文件大小
	 * @param dev
	 * @return 报警文件大小
	 */
	@Override
	public int getAlarmFileSize(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				// The file size getters report every failure as -1, not -255, so callers test
				// these results for -1.
				return -1;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetAlarmFileSize(), response, obj);
			if(reply <= 0) {
				return -1;
			}else {
				byte[] countArray = new byte[4];
				countArray[0] = response[0];
				countArray[1] = response[1];
				countArray[2] = response[2];
				countArray[3] = response[3];
				int count = CommConst.byteArrayToInt(countArray);
                return count;
			}			
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		
	}
	
	/**获取报警文件
	 * @param dev
	 * @param fileSize
	 * 	文件大小
	 * @return 字节数组
	 */
	@Override
	public byte[] getAlarmFile(Device dev, int fileSize) {
		try {
			// The expected payload length is the caller's fileSize, typically taken from
			// getAlarmFileSize. The buffer is sized to the total receive length computed from it.
			int needReceivedDataSizeInt = fileSize;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetAlarmFile(), response, obj);
			if(reply <= 0) {
				return null;
			}
			logger.debug("get alarm file response size ="+reply);
			// Arrays.copyOfRange trims the buffer to fileSize bytes. If fileSize were larger than
			// the buffer, the extra positions would be filled with zeros.
			return Arrays.copyOfRange(response, 0, fileSize);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**获取校准文件大小
	 * @param dev
	 * @return 校准文件大小
	 */
	@Override
	public int getCalibrationFileSize(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -1;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetCalibrationFileSize(), response, obj);
			if(reply <= 0) {
				return -1;
			}else {
				byte[] countArray = new byte[4];
				countArray[0] = response[0];
				countArray[1] = response[1];
				countArray[2] = response[2];
				countArray[3] = response[3];
				int count = CommConst.byteArrayToInt(countArray);
                return count;
			}			
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}		
	}
	
	/**获取校准文件
	 * @param dev
	 * @param fileSize
	 * 	文件大小
	 * @return 字节数组
	 */
	@Override
	public byte[] getCalibrationFile(Device dev, int fileSize) {
		try {
			// Same shape as getAlarmFile: sized by the fileSize from getCalibrationFileSize and
			// trimmed to it at the end.
			int needReceivedDataSizeInt = fileSize;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetCalibrationFile(), response, obj);
			if(reply <= 0) {
				return null;
			}
			logger.debug("get alarm file response size ="+reply);
			return Arrays.copyOfRange(response, 0, fileSize);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	/**根据605文件信息获取605历史报告
	 * @param dev
	 * @param fileInfo
	 * 	文件信息
	 * @return 字节数组
	 */
	@Override
	public byte[] get605ReportFile(Device dev, CSCOMM_605REPORT_FILE_INFO fileInfo) {
		try {
			// The payload length comes from the fileInfo record. A null fileInfo throws here, and
			// the catch turns that into a null return.
			int needReceivedDataSizeInt = fileInfo.File_Size;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGet605Report(fileInfo), response, obj);
			if(reply <= 0) {
				return null;
			}
			logger.debug("get 605 file report response file ="+reply);
			// Unlike the alarm and calibration reads, the full receive buffer is returned without
			// trimming to File_Size.
			return response;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
		
	/**获取图片文件信息列表
	 * @param dev
	 * @param file_indx
	 * 	文件索引号
	 * @param file_no
	 * 	文件个数
	 * @return 图片信息列表
	 */
	@Override
	public List<CSCOMM_IMG_FILE_INFO> getIMGFileINFO(Device dev, int file_indx, int file_no) {
		List<CSCOMM_IMG_FILE_INFO> imgFileInfoList = null;
		try {
			// 每条图片文件信息占59字节
			int needReceivedDataSizeInt = 59 * file_no;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetIMGFileInfo(file_indx, file_no), response, obj);
			if(reply <= 0) {
				return null;
			}
			
			imgFileInfoList = new ArrayList<CSCOMM_IMG_FILE_INFO>();
	        int oneLen = 59;
	        int copyLen = 0;
		    // Steps through the payload in 59-byte records, at offsets 0, 59 and 118 for three
		    // records. The loop is bounded by the payload length, not the buffer length, so extra
		    // trailing buffer bytes are never parsed.
		    for (int i = 0; i < needReceivedDataSizeInt; i += oneLen) {
		        copyLen = i+oneLen;
		        byte[] singlePacket = Arrays.copyOfRange(response, i, copyLen);
		        CSCOMM_IMG_FILE_INFO structValue = new CSCOMM_IMG_FILE_INFO();
		        // A record that fails parseByteArray is skipped, so the list can be shorter than
		        // file_no. If no record parses, the list is empty but not null.
		        if(structValue.parseByteArray(singlePacket)) {
		            imgFileInfoList.add(structValue);
		        }		        
		    }
			return imgFileInfoList;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**获取605文件信息列表
	 * @param dev
     * @param start
     * 	起始文件索引
     * @param num
     * 	文件总数
     * @return 605信息列表
     */
	@Override
	public List<CSCOMM_605REPORT_FILE_INFO> get605ReportFileINFO(Device dev, int start, int num) {
		List<CSCOMM_605REPORT_FILE_INFO> imgFileInfoList = null;
		try {
			// 每条605文件信息占28字节
			int needReceivedDataSizeInt = 28 * num;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGet605ReportFileInfo(start, num), response, obj);
			// Prints the raw send result to standard output before it is checked.
			System.out.println("get605ReportFileINFO = " + reply);
			if(reply <= 0) {
				return null;
			}
			
			imgFileInfoList = new ArrayList<CSCOMM_605REPORT_FILE_INFO>();
            int oneLen = 28;
            int copyLen = 0;
            // Same record slicing as getIMGFileINFO but with 28-byte records. Records that fail to
            // parse are left out, so the list may hold fewer than num entries.
            for (int i = 0; i < needReceivedDataSizeInt; i += oneLen) {
                copyLen = i+oneLen;
                byte[] singlePacket = Arrays.copyOfRange(response, i, copyLen);
                CSCOMM_605REPORT_FILE_INFO structValue = new CSCOMM_605REPORT_FILE_INFO();
                if(structValue.parseByteArray(singlePacket)) {
                    imgFileInfoList.add(structValue);
                }               
            }
            return imgFileInfoList;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
}
