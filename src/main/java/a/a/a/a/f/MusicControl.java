/*
 * Six public one-byte payload constants, holding the values 1 to 6 in field order.
 */
package a.a.a.a.f;

/**
 * 音乐控制（命令 23）的内容
 */
public class MusicControl {
    public static final byte[] a = {1};
    public static final byte[] b = {2};
    public static final byte[] c = {3};
    public static final byte[] d = {4};
    public static final byte[] e = {5};
    public static final byte[] f = {6};
}
