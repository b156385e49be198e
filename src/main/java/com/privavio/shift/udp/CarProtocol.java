/*
 * Holds the four stick values and eight flag bits of one control frame and packs them into an
 * 8-byte array. Callers set ail, ele, thr, rudd and the b1..b8 fields, then call Getdata, which
 * reads these fields without changing them.
 */
package com.privavio.shift.udp;

public class CarProtocol {
    public byte ail;  //副翼舵量
    public byte ele; //升降舵量
    public byte thr; //油门舵量
    public byte rudd;  //方向舵量
    public int controlFlag;
    public int actionFlag; //功能位

    public static int CONTROL_LIGHT = 0x01;//灯光标志位
    public static int CONTROL_VOICE = 0x02;//语音标志位
    public static int CONTROL_AUTO = 0x03; //自稳标志位

    public static int ACTION_JUMP_PRESSED = 0x06;//跳跃按压标志位
    public static int ACTION_JUMP_UP = 0x16; //跳跃松手标志位
    public static int ACTION_2SEC_ROTATE = 0x07;//两秒自转标志位
    public static int ACTION_SWAY = 0x08;    //翻滚标志位
    public static int ACTION_KNOCK = 0x09;   //击节标志位
    public static int ACTION_METRONOME= 0x0a;//节拍器标志位
    public static int ACTION_WAVE = 0x0b;//招手标志位
    public static int ACTION_LOW = 0x0c;//低档标志位
    public static int ACTION_MID = 0x0d;//中档标志位
    public static int ACTION_FAST = 0x0e;//高档标志位
    public static int ACTION_RETURN = 0x0f;//返回标志位
    public static int ACTION_PHOTO = 0x10;//拍照标志未
    public static int ACTION_RECORD = 0x11;//录像（开启）标志位
    public static int ACTION_FIND_MEDIA = 0x12;//查找媒体库标志位
    public static int ACTION_TURNOUT_CAMERA = 0x13;//翻转镜头标志位
    public static int ACTION_SELF_WALK = 0x14;//自由行标志位
    public static int ACTION_ORDER = 0x15;//指令标志位

    public int addNumber = 0;

    /**
     * b1 to b8 are ORed together into byte 5 of the frame, so any bits set in them combine; v1 to
     * v8 each hold one distinct bit, 0x01 through 0x80.
     */
    public int b1 = 0;
    public static int v1 = 0x01;
    public int b2 = 0;
    public static int v2 = 0x02;
    public int b3 = 0;
    public static int v3 = 0x04;
    public int b4 = 0;
    public static int v4 = 0x08;
    public int b5 = 0;
    public static int v5 = 0x10;
    public int b6 = 0;
    public static int v6 = 0x20;
    public int b7 = 0;
    public static int v7 = 0x40;
    public int b8 = 0;
    public static int v8 = 0x80;

    public byte[] Getdata()
    {
        byte[] data = new byte[8];
        data[0] = 102;// 0-7包头表示
        data[1] = ail;//副翼舵量
        data[2] = ele;//升降舵量
        data[3] = thr;//油门舵量
        data[4] = rudd;//方向舵量
        // The int OR is cast to byte, so only the low 8 bits of b1..b8 reach the frame.
        data[5] = (byte) (b1|b2|b3|b4|b5|b6|b7|b8) ;//功能标志位
        // The check byte is the XOR of bytes 1 to 5, with the header and trailer left out; for
        // example ail=1, ele=2, thr=3, rudd=4 and flags=0 give 1^2=3, 3^3=0, 0^4=4, 4^0=4.
        data[6] = (byte) ((data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5])&0xff); //校验和
        // As a signed byte, -103 is 0xff99 widened, 0x99 on the wire, just as the 102 at the start
        // is 0x66.
        data[7] = -103;// 0-7包尾表示
        String hex = "";
        for (int i = 0; i < data.length; i++)
        {
            if (data[i] <= 15 && data[i] >= 0)
            {
                String hex2 = String.format("%x",  data[i]);
                hex2 = "0" + hex2;
                if (i == 0)
                {hex = hex2;}
                else
                {hex = hex + " " + hex2;}
            }
            else
            {
                String hex2 = String.format("%x",  data[i]);

                if (i == 0)
                {hex = hex2;}
                else
                {hex = hex + " " + hex2;}
            }

        }

        return data;
    }
}
