/*
 * Provides RSA key-pair generation, plus encryption and decryption with either key, carrying
 * ciphertext as lowercase hex text. A static initializer obtains one shared RSA KeyPairGenerator
 * and KeyFactory. generateKeyPair stores the newest pair in a shared field, and getPublicKey and
 * getPrivateKey rebuild keys from that pair, generating one first if none is held. Each encrypt
 * method splits its input into blocks of the modulus byte length minus 11, encrypts each with
 * RSA/ECB/PKCS1Padding and concatenates the hex of every block. Each decrypt method turns the hex
 * back into bytes and splits it into blocks of exactly the modulus byte length, so the text must
 * come from a key of the same modulus size.
 */
package com.renvirex.app.utils.common;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 加密工具类
 */
public class RSAUtils {
    /**
     * Private, so the class is used only through its static methods.
     */
    private RSAUtils() {
    }

    /**
     * 加密算法
     */
    private static final String ALGORITHM = "RSA";

    private static final String PRIVATE_KEY_NAME = "privateKey";

    /**
     * getKeyString compares its argument only against this value; any other name selects the
     * private key.
     */
    private static final String PUBLIC_KEY_NAME = "publicKey";

    private static final String PRIVATE_FILENAME = "privateKey.properties";

    private static final String PUBLIC_FILENAME = "publicKey.properties";

    /**
     * A 1024-bit modulus is 128 bytes, so each plaintext block holds at most 128 - 11 = 117 bytes,
     * and each ciphertext block is 128 bytes, or 256 hex characters.
     */
    private static final int KEY_SIZE = 1024;

    private static final Logger LOGGER = Logger.getLogger("RSAutils");

    /**
     * 密钥对生成器
     */
    private static KeyPairGenerator keyPairGenerator = null;

    /**
     * key工厂，用来生成RSAPublicKey、RSAPrivateKey
     */
    private static KeyFactory keyFactory = null;

    /**
     * 密钥对象
     */
    private static KeyPair keyPair = null;


    static {
        // Both instances are created once, when the class loads, and are shared by every method;
        // if RSA is unavailable they stay null.
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
            keyFactory = KeyFactory.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
        }
    }


    /**
     * 通过使用安全的随机数源初始化密钥对生成器，密钥长度为KEY_SIZE位，并生成新的密钥对
     *
     * @return KeyPair
     */
    public synchronized static KeyPair generateKeyPair() {
        try {
            // The generator is re-initialized on each call, seeded with the bytes of a random
            // UUID's 32 hex digits once the dashes are removed.
            keyPairGenerator.initialize(KEY_SIZE, new SecureRandom(UUID.randomUUID().toString().replaceAll("-", "").getBytes()));
            // Replaces the shared pair, so keys fetched afterwards through getPublicKey or
            // getPrivateKey come from this new pair.
            keyPair = keyPairGenerator.generateKeyPair();
        } catch (InvalidParameterException e) {
            // Returns null and leaves keyPair unchanged. The NullPointerException branch covers a
            // generator that the static initializer left null.
            return null;
        } catch (NullPointerException e) {
            return null;
        }
        return keyPair;
    }


    /**
     * 定位类路径下的密钥文件，不存在时创建空文件
     *
     * @param name 属性名
     * @param key  密钥
     */
    private static void storeKey(String name, String key, String filename) {
        String path;
        File file;
        Properties pro = new Properties();
        try {
            // getResource returns null when the file is not on the class path, so toString throws
            // and the catch branch runs instead.
            path = RSAUtils.class.getClassLoader().getResource(filename).toString();
            // Drops everything up to and including the first colon, e.g.
            // file:/a/b/privateKey.properties becomes /a/b/privateKey.properties.
            path = path.substring(path.indexOf(":") + 1);
            System.out.println(path);
        } catch (NullPointerException e) {
            // Falls back to the class path root and creates an empty file with the given name
            // there. createNewFile leaves an existing file unchanged.
            path = RSAUtils.class.getClassLoader().getResource("").toString();
            path = path.substring(path.indexOf(":") + 1);
            file = new File(path + filename);
            try {
                file.createNewFile();
                path = file.getAbsolutePath();
            } catch (IOException e1) {

            }
        }
    }

    /**
     * @param name 属性名
     * @return 当前密钥对中对应的公钥或私钥的Base64编码，尚无密钥对时先生成
     */
    private static String getKeyString(String name) {
        // Uses the held pair when one exists; otherwise generateKeyPair creates one, which also
        // becomes the held pair.
        KeyPair keyPair = RSAUtils.keyPair != null ? RSAUtils.keyPair : generateKeyPair();
        if (name.equals(PUBLIC_KEY_NAME)) {
            // getEncoded yields the X.509 form for the public key and PKCS#8 for the private key,
            // which are the specs the getters decode.
            return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT);
        } else {
            return Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.DEFAULT);
        }
    }

    /**
     * 得到公钥
     *
     * @return RSAPublicKey
     */
    public static RSAPublicKey getPublicKey() {
        RSAPublicKey publicKey;
        try {
            byte[] keyBytes;
            // The key comes from the held key pair, so it matches the one getPrivateKey returns.
            keyBytes = Base64.decode(getKeyString(PUBLIC_KEY_NAME), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            // Rebuilds the key from its X.509 bytes through the shared KeyFactory; bytes it cannot
            // parse give null rather than an exception.
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException e) {
            return null;
        }
        return publicKey;
    }

    /**
     * Decodes a Base64 X.509 public key string; on an invalid spec it prints the stack trace and
     * returns null.
     */
    public static PublicKey getPublicKeyFromX509(String publicKeyStr) {
        byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
        PublicKey publicK = null;
        try {
            publicK = keyFactory.generatePublic(publicKeySpec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return publicK;
    }

    /**
     * 得到私钥
     *
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey getPrivateKey() {
        RSAPrivateKey privateKey;
        try {
            byte[] keyBytes;
            keyBytes = Base64.decode(getKeyString(PRIVATE_KEY_NAME), Base64.DEFAULT);

            //PKCS8EncodedKeySpec负责构造PKCS#8 private key encoding
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            // Rebuilt from the held pair, so it matches getPublicKey until generateKeyPair
            // replaces that pair.
            privateKey = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException e) {
            return null;
        }
        return privateKey;
    }


    /**
     * @param obj       待加密的数据
     * @param publicKey 公钥
     * @return 加密后的String类型数据
     */
    public static String encryptByPublic(byte[] obj, PublicKey publicKey) {
        // A null key is replaced by the public key of the held key pair.
        if (publicKey == null) {
            publicKey = getPublicKey();
        }
        final Cipher cipher; // 密码器对象
        try {
            // ECB encrypts each block independently, and PKCS#1 v1.5 padding needs at least 11
            // bytes, which is why blocks are sized at the modulus bytes minus 11.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // The cast requires an RSA key, whose modulus sets the block sizes.
            RSAPublicKey pub = (RSAPublicKey) publicKey;
            // For a 1024-bit key the length is 117, so 300 bytes give blocks of 117, 117 and 66,
            // and empty input gives no blocks and an empty string.
            byte[][] buffers = splitBytes(obj, pub.getModulus().bitLength() / 8 - 11); // 按密钥长度拆分成小包
            StringBuffer stringBuffer = new StringBuffer();
            for (byte[] buffer : buffers) {
                // doFinal resets the cipher, so each block is encrypted on its own. Every
                // ciphertext block has the modulus length and is appended with no separator.
                stringBuffer.append(bytesToHexString(cipher.doFinal(buffer)));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        }
        // Reached only when one of the caught exceptions occurred.
        return null;
    }

    /**
     * @param obj        待加密的数据
     * @param privateKey 私钥
     * @return 加密后的String类型数据
     */
    public static String encryptByPrivate(byte[] obj, PrivateKey privateKey) {
        // A null key falls back to the private key of the held pair, generating a pair if none is
        // held.
        if (privateKey == null) {
            privateKey = getPrivateKey();
        }
        final Cipher cipher;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Blocks encrypted with the private key are reversed by decryptByPublic with the
            // matching public key.
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);

            RSAPrivateKey priv = (RSAPrivateKey) privateKey;
            byte[][] buffers = splitBytes(obj, priv.getModulus().bitLength() / 8 - 11); // 按密钥长度拆分成小包
            StringBuffer stringBuffer = new StringBuffer();
            for (byte[] buffer : buffers) {
                stringBuffer.append(bytesToHexString(cipher.doFinal(buffer)));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        }
        return null;
    }

    /**
     * @param str        待解密数据
     * @param privateKey 私钥
     * @return 解密后的String类型数据
     */
    public static String decryptByPrivate(String str, PrivateKey privateKey) {
        if (privateKey == null) {
            privateKey = getPrivateKey();
        }
        final Cipher cipher;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);


            RSAPrivateKey priv = (RSAPrivateKey) privateKey;
            // Ciphertext blocks are exactly the modulus length, e.g. 128 bytes for 1024 bits, so
            // 512 hex characters decode to 256 bytes and split into 2 blocks.
            int inputLen = priv.getModulus().bitLength() / 8;
            byte[] decrypt = hexStringToBytes(str);
            byte[][] buffers = splitBytes(decrypt, inputLen); // 按密钥长度拆分成小包
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            for (byte[] buffer : buffers) {
                // Each block decrypts to the plaintext chunk it came from, so writing the blocks
                // in order rejoins the original bytes.
                byte[] block = cipher.doFinal(buffer);
                outputStream.write(block, 0, block.length);
            }
            // With no charset given, the platform default decodes the bytes.
            return new String(outputStream.toByteArray());
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        }
        return null;
    }

    /**
     * @param str       待解密数据
     * @param publicKey 公钥
     * @return 解密后的String类型数据
     */
    public static String decryptByPublic(String str, PublicKey publicKey) {
        // A null key falls back to the public key of the held pair.
        if (publicKey == null) {
            publicKey = getPublicKey();
        }
        final Cipher cipher;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);


            RSAPublicKey publ = (RSAPublicKey) publicKey;
            // Same block size as decryptByPrivate, since encryptByPrivate emits modulus-length
            // blocks.
            int inputLen = publ.getModulus().bitLength() / 8;
            byte[] decrypt = hexStringToBytes(str);
            byte[][] buffers = splitBytes(decrypt, inputLen); // 按密钥长度拆分成小包
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            for (byte[] buffer : buffers) {
                byte[] block = cipher.doFinal(buffer);
                outputStream.write(block, 0, block.length);
            }
            return new String(outputStream.toByteArray());

        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        }
        return null;
    }

    /**
     * 拆分字节数组
     */
    public static byte[][] splitBytes(byte[] buffer, int length) {
        // The last block holds any remainder, e.g. 10 bytes with length 4 give blocks of 4, 4 and
        // 2.
        boolean hasRemainder = buffer.length % length != 0;
        // An empty buffer gives zero blocks. length must be positive, or the division throws
        // ArithmeticException.
        int blockCount = hasRemainder ? buffer.length / length + 1 : buffer.length / length;
        byte[][] blocks = new byte[blockCount][];
        for (int i = 0, offset; i < blockCount; i++) {
            offset = i * length;
            byte[] block = (i == blockCount - 1) && hasRemainder ? new byte[buffer.length % length] : new byte[length];
            System.arraycopy(buffer, offset, block, 0, block.length);
            blocks[i] = block;
        }
        return blocks;
    }

    /**
     * 将 byte 数组转换成 16进制的字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer hexString = new StringBuffer(bytes.length);
        //把数组每一字节换成16进制连成字符串
        int digital;

        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Masking a negative byte with 0xff gives its unsigned value, e.g. -1 becomes 255, hex
            // ff.
            if (digital < 0) {
                digital = digital & 0xff;
            }
            // Values below 16 give a single hex digit, so a leading 0 keeps every byte at two
            // characters, e.g. 10 becomes 0a.
            if (Integer.toHexString(digital).length() < 2) {
                hexString.append(0);
            }
            hexString.append(Integer.toHexString(digital));
        }
        return hexString.toString();
    }


    /**
     * 将16进制字符串转换为字节数组
     *
     * @param hexString 16进制字符串
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Only whole pairs are read, so an odd trailing character is dropped.
        int len = (hexString.length() / 2);
        // Uppercasing lets both a-f and A-F match toByte's digit table.
        hexString = hexString.toUpperCase();
        byte[] result = new byte[len];
        char[] hexChars = hexString.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // The high digit is shifted left 4 and ORed with the low digit, e.g. 7F gives 7 << 4 |
            // 15 = 127.
            result[i] = (byte) (toByte(hexChars[pos]) << 4 | toByte(hexChars[pos + 1]));
        }
        return result;
    }

    /**
     * 将字符转换为相对应的数字
     */
    private static byte toByte(char c) {
        // Returns the character's index among the uppercase hex digits, 0 to 15, or -1 for any
        // other character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static void main(String[] args) {
    }
}
