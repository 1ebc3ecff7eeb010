/*
 * Command-line generator of an RSA-style key set: two probable primes P and Q, their product N,
 * the value (P-1)(Q-1), and a pair D and E, all printed in base 36. getRnd supplies the random
 * numbers, setPrime advances each to a probable prime, and makeKeyPair picks odd D values until
 * one is coprime with (P-1)(Q-1), taking E from extGCD.
 */
package tools.productkeys;

import tornetro.lib.ATools;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
*  Keys generator for product protection.
*
*  Parameters:
*<pre>
*  *bit-length     - bit length of random numbers;
*  *certainty      - parameter "certainty" for java.math.BigInteger.isProbablePrime(...);
*</pre>
* All numbers must be written in 10-based system.
*/
public class PrivateKeys {

  public static String usage() {
    return "Usage:\r\nPrivateKeys *bit-length *certainty\r\n";
  }

  public static void main(String args[]) throws Exception {
    if (args.length<2) {
      System.out.println(usage());
      return;
    }

    int bitLength = Integer.valueOf(args[0]).intValue();
    int certainty = Integer.valueOf(args[1]).intValue();

    BigInteger biP = setPrime(getRnd(bitLength),certainty);
    BigInteger biQ = setPrime(getRnd(bitLength),certainty);
    BigInteger biP1Q1 = biP.subtract(BigInteger.ONE).multiply(biQ.subtract(BigInteger.ONE));
    BigInteger biN = biP.multiply(biQ);
    BigInteger[] biDE = makeKeyPair(biP1Q1);

    System.out.println("P Q P1Q1 N D(private) E(public)");
    System.out.println(
      biP.toString(36)+" "
      +biQ.toString(36)+" "
      +biP1Q1.toString(36)+" "
      +biN.toString(36)+" "
      +biDE[0].toString(36)+" "
      +biDE[1].toString(36));
  }


  /**
   * Starts from a SecureRandom number and then rewrites bits 0 to bitLength-2 from loop-timing
   * counts, leaving the top bit as generated; calibration counts how many loop turns fit into
   * 1000000 ticks of ATools.timens.
   */
  static BigInteger getRnd(int bitLength) {
    BigInteger res = new BigInteger(bitLength,1,new SecureRandom());

    int nTicks = 0;
    nTicks = 1000000;
    long time1 = ATools.timens();
    int nIteration = 0;
    while (ATools.timens()-time1<nTicks) nIteration++;
    // Each bit is then timed against a fifth of the calibration budget, e.g. 200000 ticks.
    nTicks /= 5;

    // heating
    for (int m=0; m<8; m++) {
      time1 =  ATools.timens();
      for (int k=0; k<nIteration && ATools.timens()-time1<nTicks;k++);
    }

    long time2;
    for (int m=0; m<bitLength-1; m++) {
      time2 = time1 = ATools.timens();
      int k=0;
      for (;k<nIteration;k++) {
        time2 = ATools.timens();
        if (time2-time1>=nTicks)
          break;
      }
      // If the loop ran all calibrated turns without reaching the budget, the last time reading
      // replaces the count.
      if (k==nIteration) k=(int)time2;

      // Bit m is set when bit 7 of the count is 1.
      if ((k&0x80)>0)
        res.setBit(m);
      else
        res.clearBit(m);
    }

    return res;
  }

  static BigInteger setPrime(BigInteger bi,int certainty) {
    // Setting bit 0 makes the start odd and stepping by 2 keeps every candidate odd; e.g. 8
    // becomes 9, which fails, and then 11 is returned.
    BigInteger res = bi.setBit(0);
    BigInteger bi2 = BigInteger.ONE.add(BigInteger.ONE);
    while (!res.isProbablePrime(certainty))
      res = res.add(bi2);
    return res;
  }


  /**
   * Element 0 is the gcd and element 1 the coefficient x with biA*x congruent to the gcd modulo
   * biB; e.g. (3, 8) gives 1 and 3, since 3*3=9 and 9 mod 8 is 1.
   */
  static BigInteger[] extGCD(final BigInteger biA, final BigInteger biB) {
    BigInteger[] biRes = new BigInteger[3];
    // With a zero divisor the gcd is biA itself and its coefficient is 1.
    if (biB.compareTo(BigInteger.ZERO)==0) {
      biRes[0] = biA;
      biRes[1] = BigInteger.ONE;
      biRes[2] = BigInteger.ZERO;
      return biRes;
    }
    BigInteger biX1 = BigInteger.ZERO;
    BigInteger biX2 = BigInteger.ONE;
    BigInteger biY1 = BigInteger.ONE;
    BigInteger biY2 = BigInteger.ZERO;
    BigInteger biX;
    BigInteger biA2 = biA;
    BigInteger biB2 = biB;
    BigInteger[] biQR;
    while (biB2.compareTo(BigInteger.ZERO)>0) {
      biQR = biA2.divideAndRemainder(biB2);
      biX = biX2.subtract(biQR[0].multiply(biX1));      
      biY2.subtract(biQR[0].multiply(biY1));
      biA2 = biB2;
      biB2 = biQR[1];
      biX2 = biX1;
      biX1 = biX;
    }
    biRes[0] = biA2;
    biRes[1] = biX2;
    biRes[2] = biY2;
    return biRes;
  }

  
  static BigInteger[] makeKeyPair(BigInteger biP1Q1){
    BigInteger biKeyD;
    int bitLength = biP1Q1.bitLength();
    BigInteger[] biExtGCD;

    while (true) {
      biKeyD = getRnd(bitLength);
      // Setting the two low bits makes D odd, and adding 2 keeps it odd while searching for a gcd
      // of 1 with (P-1)(Q-1).
      biKeyD = biKeyD.setBit(0); biKeyD = biKeyD.setBit(1);
      while (true) {
        biExtGCD = extGCD(biKeyD,biP1Q1);
        if (biExtGCD[0].compareTo(BigInteger.ONE)==0)
          break;
        biKeyD = biKeyD.add(BigInteger.ONE).add(BigInteger.ONE);
      }
      // A D that is not greater than 1 sends the search back to a new random start.
      if (biKeyD.compareTo(BigInteger.ONE)>0)
        break;
    }
    return new BigInteger[]{biKeyD,biExtGCD[1]};
  }
   
}
