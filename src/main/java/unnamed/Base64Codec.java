/*
 * Converts between byte arrays and Base64 text built from a custom 64-character alphabet with '='
 * padding. encodeBase64 packs each three bytes into a 24-bit value and emits four six-bit digits,
 * then pads a one- or two-byte tail. decodeBase64 runs decodeToStream, which reverses this through
 * charToValue into an in-memory stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* <p>
* this class encodes bytes to and decodes them from Base64 text that uses '.' and '/' as the last two digits
* </p>
* 
*/
public final class Base64Codec
{

    /**
     * The index is the six-bit digit value; charToValue must map each character back to its
     * position here.
     */
    private static  final char alphabet[]="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789./".toCharArray();

    private Base64Codec()
    {
    }
 
    /**
     * Maps a digit to its 0..63 value. '=' counts as 0 so that a padded group can still be
     * assembled, and any other character throws RuntimeException.
     */
    private static int charToValue(char char1)
    {
        if(char1 >= 'A' && char1 <= 'Z')
            return char1 - 65;
        if(char1 >= 'a' && char1 <= 'z')
            return char1 - 97 + 26;
        if(char1 >= '0' && char1 <= '9')
            return char1 - 48 + 26 + 26;
        switch(char1)
        {
        case 46: // '.'
            return 62;

        case 47: // '/'
            return 63;

        case 61: // '='
            return 0;
        }
        throw new RuntimeException("unexpected code: " +char1);
    }
    /**
     * Example: the single byte 0x41 gives i1 = 0x410000, whose top two six-bit fields are both 16,
     * so the result is "QQ==". An empty array returns "".
     */
    protected static String encodeBase64(byte abyte0[])
    {
        StringBuffer stringbuffer;
        int i;
        int j;
        int k;
        int l;
        int i1;
        k = abyte0.length;
        //initialize the stringbuffer
        stringbuffer= new StringBuffer(abyte0.length*3/2);
        //initialize i and j
        i=k-3;
        j=0;
        //group counter, reset after every 15 groups
        l=0;
       
        // i is k-3, so the loop runs while at least three bytes remain; with 5 bytes one group is
        // encoded and j stops at 3, leaving two.
        while (j<=i)
        {
            i1 = ((abyte0[j]&255) << 16 | (abyte0[j + 1]&255) << 8 | abyte0[j + 2]&255) ;
            stringbuffer.append(alphabet[i1>>18&63]);
            stringbuffer.append(alphabet[i1>>12&63]);
            stringbuffer.append(alphabet[i1>>6&63]);
            stringbuffer.append(alphabet[i1&63]);
           
            j+=  3;// j advances by 3 bytes in every step
            if(l++ >= 14)
                l = 0;
        }
        if(j== k +0 -2) // if 2 bytes are left, pad with one '='
        {

          
                i1 = (abyte0[j]&255) << 16 | (abyte0[j + 1]&255) << 8;
            stringbuffer.append(alphabet[i1>>18&63]);
            stringbuffer.append(alphabet[i1>>12&63]);
            stringbuffer.append(alphabet[i1>>6&63]);
            stringbuffer.append("=");
        } else
        
        if(j == k + 0 -1){//if 1 byte is left, pad with "=="


            
            i1 = (abyte0[j]&255) << 16;
            stringbuffer.append(alphabet[i1>>18&63]);
            stringbuffer.append(alphabet[i1>>12&63]);
            stringbuffer.append("==");
        }
        return stringbuffer.toString();
    }

    /**
     * Whitespace before each four-character group is skipped. After skipping, the input must come
     * in full groups of four, otherwise charAt throws StringIndexOutOfBoundsException. Decoding
     * stops at the first '=' in the third or fourth position of a group.
     */
    private static void decodeToStream(String s, OutputStream outputstream) throws IOException
    {
        int i;
        int j;
        int k;
        int l;
        i = 0;
        j = s.length();
        while(true)
        {
            while(i< j &&s.charAt(i) <= ' ')
                i++;
        
            if(i== j)
                return;
            // For "QQ==" this is (16<<18)+(16<<12) = 0x410000, so the first byte written is 0x41
            // and the '=' in third place ends decoding.
            k = (charToValue(s.charAt(i))<<18) + (charToValue(s.charAt(i + 1))<<12) + (charToValue(s.charAt(i + 2))<<6) + charToValue(s.charAt(i + 3));
       
            l =k>>16&255;
            outputstream.write(l);
            if(s.charAt(i+2) == 61)
                return;
            l =k>>8&255;
            outputstream.write(l);
            if(s.charAt(i + 3) == 61)
                return;
            l = k&255;
            outputstream.write(l);
            i +=4;
        }
    }
    protected static byte[] decodeBase64(String s)
    {
        ByteArrayOutputStream bytearrayoutputstream;
        bytearrayoutputstream = new ByteArrayOutputStream();
        try
        {
            decodeToStream(s, bytearrayoutputstream);
        }
        catch(IOException ioexception)
        {
            // A ByteArrayOutputStream does not throw on write, so malformed input surfaces instead
            // as the RuntimeException from charToValue.
            throw new RuntimeException();
        }
        byte[] result = bytearrayoutputstream.toByteArray();
        try
        {
            bytearrayoutputstream.close();
        }
        catch(IOException ioexception1)
        {
            System.err.println("Error while decoding BASE64: " +ioexception1.toString());
        }
        return result;
    }
}
