/*
 * Holds the integer codes of a byte stream format. The field header length is 2. Value type codes
 * run from 0x00 to 0x07. B_STREAM_CZY_NAZWA is a 0x80 flag bit. Codes 0x0D to 0x0F are tied by
 * name to lengths of one to three bytes. Record and section control codes run from 0x80 to 0x84,
 * so they share the high bit with that flag.
 */
package pl.com.evvevel.droid.utils;

public class EOPStreamConst
{
    public static final int C_STREAM_FIELD_HEADER_LENGTH        =   2;

    public static final int C_STREAM_TYP_INTEGER                =   0x00;
    public static final int C_STREAM_TYP_INTEGER_NEG            =   0x01;
    public static final int C_STREAM_TYP_FLOAT                  =   0x02;
    public static final int C_STREAM_TYP_DATETIME               =   0x03;
    public static final int C_STREAM_TYP_ANSI_STRING            =   0x04;
    public static final int C_STREAM_TYP_STRUCT                 =   0x05;
    public static final int C_STREAM_TYP_UTF8_STRING            =   0x06;
    public static final int C_STREAM_TYP_EX                     =   0x07;

    public static final int B_STREAM_CZY_NAZWA                  =   0x80;

    public static final int C_STREAM_LEN_1_BYTE                 =   0x0D ;
    public static final int C_STREAM_LEN_2_BYTES                =   0x0E ;
    public static final int C_STREAM_LEN_3_BYTES                =   0x0F ;

    public static final int C_Stream_Sys_Record                 =   0x80 ;
    public static final int C_Stream_Sys_DeleteRecord           =   0x81 ;
    public static final int C_Stream_Sys_BeginSection           =   0x82 ;
    public static final int C_Stream_Sys_EndRecords             =   0x83 ;
    public static final int C_Stream_Sys_EndSection             =   0x84 ;
}
