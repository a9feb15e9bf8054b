/*
 * kSOAP2 yerine geçen küçük sürüm (stubs/): kSOAP2 erişilebilen hiçbir depoda yok.
 * Yalnızca MOBISIS'in çağırdığı üyeler var; çağıranlarına bakılarak yazıldı.
 */
package org.ksoap2;

/** SOAP zarfı: giden istek (bodyOut) ve gelen cevap (bodyIn) */
public class SoapEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;
    /** Cevabın Body elemanındaki ilk eleman */
    public Object bodyIn;
    /** İstek olarak gönderilecek nesne */
    public Object bodyOut;
    /** Body elemanına yazılan encodingStyle değeri */
    public String encodingStyle;
}
