/*
 * Computes MD5 hashes of strings and files and renders them as 32-character lowercase hex. An
 * instance holds a MessageDigest and the text to hash. toString hashes the UTF-8 bytes of that
 * text through computeDigest and zero-pads the hex. md5Hex and signParams are static helpers that
 * build an instance and call toString. fileMd5 takes a fresh digest from an instance made with
 * null text, hashes a memory-mapped file, and formats the result with toHex.
 */
package tv.miroro.zues;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;


/**
 * MD5 工具类
 */
public class Md5 {

    /**
     * Name of the MD5 algorithm.
     */
    public static final String MD5_ALGORITHM = "MD5Digest";

    /**
     * Charset name used to encode the text before hashing.
     */
    public static final String UTF8_NAME = "UTF-8";


    /**
     * This is the message digest used to compute the MD5.
     */
    private MessageDigest digest;

    /**
     * This is the text to be used as an MD5 preimage.
     */
    private String text;

    /**
     * Charset given at creation; hashing always uses UTF-8.
     */
    private Charset charset = Charset.forName(UTF8_NAME);


    private Md5(String text) {
        try {
            // If MD5 is unavailable, the exception is only printed, and digest stays null; any
            // later hashing call on this instance then throws NullPointerException.
            setDigest(MessageDigest.getInstance("MD5"));
            setText(text);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * Computes the MD5 hash of the UTF-8 bytes of the text.
     *
     * @return The byte[] of the hash.
     */
    public byte[] computeDigest() {

        byte[] result = null;
        byte[] source = null;

        try {
            source = getText().getBytes(UTF8_NAME);

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }

        // MessageDigest.digest resets the digest once it finishes, so calling computeDigest again
        // on the same instance gives the same bytes.
        result = getDigest().digest(source);

        return result;
    }

    /**
     * Returns the message digest used for hashing.
     *
     * @return
     */
    private MessageDigest getDigest() {
        return digest;
    }


    private void setDigest(MessageDigest digest) {
        this.digest = digest;
    }


    public static Md5 create(String text, String... charsetName) {
        Md5 md5 = new Md5(text);

        if (charsetName.length > 0)
            md5.setCharset(Charset.forName(charsetName[0]));

        return md5;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 将text进行MD5编码，返回32位十六进制字符串
     */
    @Override
    public String toString() {
        byte[] digest = computeDigest();

        // Signum 1 reads the bytes as a positive number, so a digest whose first byte is 0x80 or
        // higher is not printed with a minus sign.
        BigInteger bigInt = new BigInteger(1, digest);

        String output = bigInt.toString(16);

        // toString(16) drops leading zeros. For example, a digest whose first byte is 0x0a yields
        // 31 characters starting with "a", and one "0" is prepended to reach 32.
        while (output.length() < 32)
            output = "0" + output;

        return output;
    }

    @Override
    public boolean equals(Object toCompare) {
        // True only when toCompare is a String equal to this hex form, for example the result of
        // md5Hex on the same text.
        return toString().equals(toCompare);
    }


    public Charset getCharset() {
        return charset;
    }


    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * 生成32位字符串的MD5
     *
     * @param str
     * @return
     */
    public static String md5Hex(String str) {
        return Md5.create(str).toString();
    }


    /**
     * 用一个MD5算法实现的签名算法对参数进行签名
     *
     * @param params
     * @param appKey
     * @return
     */
    public static String signParams(TreeMap<String, Object> params, String appKey) {

        StringBuilder sb = new StringBuilder();

        // TreeMap iterates in ascending key order, so the same parameters give the same query
        // whatever order they were put in. A null value is written as "key=" with nothing after
        // it.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        String query = sb.toString();

        // Example: params {b=2, a=1} with appKey "K" hash the string "K&a=1&b=2"; an empty map
        // hashes "K&".
        Md5 sigger = create(appKey + "&" + query);
        String md5 = sigger.toString();
        return md5;
    }

    public static String fileMd5(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            // Maps the whole file read-only as one region, sized by file.length() as measured at
            // this moment.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            // Only the MessageDigest is used, and computeDigest is never called on this instance,
            // so the null text is never read.
            MessageDigest messagedigest = Md5.create(null).getDigest();
            messagedigest.update(byteBuffer);
            byte[] digest = messagedigest.digest();
            return toHex(digest, 0, digest.length);
        } finally {
            // Closing the stream in finally also closes its channel, even when mapping or hashing
            // throws.
            in.close();
        }
    }

    private static String toHex(byte[] b, int off, int len) {
        StringBuffer sb = new StringBuffer(2 * len);

        int end = off + len;

        for (int i = off; i < end; i++) {
            appendHexByte(b[i], sb);
        }

        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        // Masking before the shift prevents sign extension of negative bytes. For example, byte -1
        // (0xff) gives hibyte 15 and lobyte 15, which are written as "ff".
        int hibyte = (b & 0xf0) >> 4;
        int lobyte = (b & 0x0f);

        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        sb.append(digits[hibyte]);
        sb.append(digits[lobyte]);

    }
}
