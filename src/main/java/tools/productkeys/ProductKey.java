/*
 * Command-line tool that turns consecutive integers into product keys by raising each to D modulo
 * N, where N and D are two space-separated base-36 numbers from the given file. Each result is
 * written in base 36, zero-padded on the left to 30 characters and split into six dash-separated
 * groups of five. Keys collect in a buffer that is printed, and also saved when a directory is
 * given as a fourth argument, at thousand-key boundaries; any remainder is printed at the end.
 */
package tools.productkeys;

import tornetro.lib.AException;
import tornetro.lib.AFiles;
import tornetro.lib.AStrings;

import java.io.File;
import java.math.BigInteger;

/**
*  Keys generator.
*
*  Parameters:
*<pre>
*  *start-key-number            - number of the first key;
*  *keys-number-to-generate     - number of keys to generate; to generate keys, *private-keys file must exist;
*  *private-keys                - file containing private keys (N,D);
*</pre>
*/
public class ProductKey {

  public static String usage() {
    return "Usage:\r\nProductKey *start-key-number *keys-number-to-generate *private-keys\r\n"
        +"where\r\n"
        +"*start-key-number - ;\r\n"
        +"*keys-number-to-generate - number of keys to generate;\r\n"
        +"*private-keys - file of private keys (D, N);\r\n"
        ;
  }

  public static void main(String args[]) throws Exception {
    if (args.length<3) {
      System.out.println(usage());
      return;
    }

    int startKeyNumber = Integer.valueOf(args[0]).intValue();
    int nKeys = Integer.valueOf(args[1]).intValue();
    if (nKeys<=0) return;
    File privateKeysDir = args.length<4 || args[3]==null ? null : new File(args[3]);

    String[] sKeys = AStrings.split(AFiles.loadFileAsString(args[2])," ");
    if (sKeys.length!=2)
      throw new AException("File of private keys \""+args[2]+"\" must contain two keys!");

    BigInteger biN = new BigInteger(sKeys[0],36);
    BigInteger biD = new BigInteger(sKeys[1],36);
    StringBuffer sbKeys = new StringBuffer();


    BigInteger biM;
    String s;
    String sKey;
    int _100 = 0;
    for (int k=startKeyNumber,last=startKeyNumber+nKeys;k<last;k++) {

      biM = BigInteger.valueOf(k);
      s = biM.modPow(biD,biN)
          .toString(36);

      // Only the first 30 characters are used; e.g. a result of "1" becomes 29 zeros and a 1,
      // giving "00000-00000-00000-00000-00000-00001".
      for (;s.length()<30;) s='0'+s;
      for (int j=0;j<6;j++) {
        sbKeys.append(s.substring(j*5,j*5+5));
        if (j<5) sbKeys.append('-');
      }
      sbKeys.append('\n');

      // every 1000 keys are saved into a separate file
      if (++_100>=1000 && k%1000==0 && privateKeysDir!=null) {
        sKey = ""+(k-999);
        for (;sKey.length()<7;) sKey='0'+sKey;

        AFiles.saveFileFromStringNoExceptions(new File(
          privateKeysDir,sKey+"-"+k+".keys"),sbKeys.toString());

        // The buffer is printed and then replaced, so the final print covers only keys since the
        // last flush.
        System.out.print(sbKeys.toString());
        sbKeys = new StringBuffer();
      }

    }
    System.out.print(sbKeys.toString());
  }
}
