/*
 * kSOAP2 yerine geçen küçük sürüm (stubs/): kSOAP2 erişilebilen hiçbir depoda yok.
 * Yalnızca MOBISIS'in çağırdığı üyeler var; çağıranlarına bakılarak yazıldı.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

/** SoapObject gönderip alan zarf; yalnızca SOAP 1.1 yazılır */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET servisi: özellikler metodun namespace'inde yazılır */
    public boolean dotNet;
    /** Tip bilgisi (xsi:type) yazılmaz */
    public boolean implicitTypes;

    /**
     * The version is ignored here; kSOAP2 chooses envelope namespaces by it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** Cevap elemanının ilk çocuğunu (...Result) döner; SOAP Fault gelmişse hata fırlatır */
    public Object getResponse() throws IOException {
        SoapObject cevap = (SoapObject) bodyIn;
        if ("Fault".equals(cevap.name)) {
            throw new IOException(cevap.getProperty(1).toString());
        }
        return cevap.getProperty(0);
    }
}
