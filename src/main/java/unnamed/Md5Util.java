/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it through bytesToHex as 32
 * lower-case hex characters.
 */
package unnamed;

import java.security.MessageDigest;

public class Md5Util
{

  private static final String HEX_DIGITS[] = {
    "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", 
    "a", "b", "c", "d", "e", "f"
  };
  
  public static String MD5Encode(String str)
  {
    String md5Str=null;
    try{
      // md5Str holds a copy of the input until the digest succeeds, so an exception returns the
      // original text; a null input returns null.
      md5Str=new String(str);
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] bytes = md5Str.getBytes("UTF-8");
      
      md5Str= bytesToHex(md5.digest(bytes));
      
    }catch(Exception e){}
    return md5Str;
  }

  protected static String bytesToHex(byte[] bytes)
  {
    StringBuffer md5str=new StringBuffer();
    for(int i=0;i<bytes.length;i++){
      int num=bytes[i];
      // Maps the signed byte to 0..255, so -1 becomes 255 and prints as "ff".
      if(num<0)num+=256;
      md5str.append(HEX_DIGITS[num/16]+HEX_DIGITS[num%16]);
    }
    return md5str.toString();
  }

}
