/*
 * kSOAP2 yerine geçen küçük sürüm (stubs/): kSOAP2 erişilebilen hiçbir depoda yok.
 * Yalnızca MOBISIS'in çağırdığı üyeler var; çağıranlarına bakılarak yazıldı.
 */
package org.ksoap2.serialization;

import java.util.Vector;

/** Bir XML elemanı: adı, namespace'i ve sırasıyla çocukları (çocuklu eleman SoapObject, yalnız metin String) */
public class SoapObject {

    /* Taşıyıcının (HttpTransportSE) isteği yazarken okuduğu alanlar */
    public String namespace;
    public String name;
    public Vector adlar = new Vector();
    public Vector degerler = new Vector();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String ad, Object deger) {
        adlar.addElement(ad);
        degerler.addElement(deger);
        return this;
    }

    public Object getProperty(int index) {
        return degerler.elementAt(index);
    }
}
