/*
 * Byte codes for a device protocol: ACK and ERROR answer values, the command identifiers, and two
 * string tags with matching names. The codes are not in order and leave gaps, so a new code must
 * be checked against every value here to avoid a clash.
 */
package com.dorvaza.protocol;

public class ProtocolList
{
	/**
	 * 0 and 1 are response values, so no command may use them; every code must also fit a signed
	 * byte, -128 to 127.
	 */
	public final static byte ACK = 1;
	public final static byte ERROR = 0;
	
	/** Commands List */
	public final static byte HW_VERSION = 2;
	public final static byte SW_VERSION = 3;
    public final static byte ADCREAD_MD_ACT = 50;
    public final static byte ADCREAD_MD_INC = 51;

	public final static byte SET_NAME = 5;
	public final static byte START = 17;
	public final static byte FM_SET = 4;
	public final static byte NEXT_TRACK = 6;
	public final static byte PREV_TRACK = 7;
	public final static byte START_VR = 8;
	public final static byte STOP_VR = 9;
    public final static byte ADCREAD_SKP = 48;
	

	public final static byte VAL_FAIL = 34;	
	public final static byte CAR_MODEL = 35;
	public final static byte SMS  = 36;
	public final static byte EnterPM  = 37;
	public final static byte ClearPDL   = 39;
	public final static byte FMRead   = 40;
    public final static byte ADCREAD_DEF = 41;
    public final static byte ADCREAD_SKM = 49;
	public final static byte SERIAL_NO   = 53;
	public final static byte clearADC   = 54;
	public final static byte NAMEREAD = 55;
	public final static byte FMREADCFM = 56;
	public final static byte LEARNING_MODE = 57;
	
	/**
	 * String tags kept apart from the byte codes.
	 */
	public final static String ACK_CMD = "ACK_CMD";
	public final static String ERROR_CMD = "ERROR_CMD";
}
