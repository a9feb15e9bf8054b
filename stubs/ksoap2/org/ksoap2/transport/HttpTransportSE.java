/*
 * kSOAP2 yerine geçen küçük sürüm (stubs/): kSOAP2 erişilebilen hiçbir depoda yok.
 * Yalnızca MOBISIS'in çağırdığı üyeler var; çağıranlarına bakılarak yazıldı.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** SOAP 1.1 isteğini HttpURLConnection ile POST eder (http.proxyHost/http.proxyPort ayarlarına uyar), cevabı okur */
public class HttpTransportSE {

    private String url;
    private String xmlVersionTag = "";
    /** Açıksa ham cevap responseDump'a yazılır */
    public boolean debug;
    /**
     * Only the response is kept when debug is on, whereas kSOAP2's transport also keeps the sent
     * request in requestDump.
     */
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject istek = (SoapObject) envelope.bodyOut;
        StringBuffer xml = new StringBuffer(xmlVersionTag);
        xml.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body");
        if (envelope.encodingStyle != null) {
            xml.append(" soap:encodingStyle=\"").append(kacis(envelope.encodingStyle)).append('"');
        }
        xml.append('>');
        /* Metot elemanı kendi namespace'inde, özellikler de onun içinde (.NET) */
        xml.append('<').append(istek.name).append(" xmlns=\"").append(kacis(istek.namespace)).append("\">");
        for (int i = 0; i < istek.adlar.size(); i++) {
            String ad = (String) istek.adlar.elementAt(i);
            xml.append('<').append(ad).append('>').append(kacis(String.valueOf(istek.degerler.elementAt(i))));
            xml.append("</").append(ad).append('>');
        }
        xml.append("</").append(istek.name).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        byte[] veri = xml.toString().getBytes("UTF-8");

        HttpURLConnection baglanti = (HttpURLConnection) new URL(url).openConnection();
        baglanti.setRequestMethod("POST");
        baglanti.setDoOutput(true);
        baglanti.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        baglanti.setRequestProperty("SOAPAction", soapAction);
        OutputStream os = baglanti.getOutputStream();
        os.write(veri);
        os.close();
        /* SOAP Fault 500 koduyla gelir, gövdesi yine okunur */
        InputStream is = baglanti.getResponseCode() >= 400 ? baglanti.getErrorStream() : baglanti.getInputStream();
        ByteArrayOutputStream cevap = new ByteArrayOutputStream();
        byte[] tampon = new byte[4096];
        for (int n; (n = is.read(tampon)) > 0;) {
            cevap.write(tampon, 0, n);
        }
        is.close();
        String metin = new String(cevap.toByteArray(), "UTF-8");
        if (debug) {
            responseDump = metin;
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(metin));
        while (xpp.next() != XmlPullParser.START_TAG || !"Body".equals(xpp.getName())) {
            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Cevapta SOAP Body yok");
            }
        }
        xpp.nextTag();
        envelope.bodyIn = oku(xpp);
    }

    /** Başındaki elemanı okur: çocuk elemanları varsa SoapObject, yoksa metni */
    private Object oku(XmlPullParser xpp) throws IOException, XmlPullParserException {
        SoapObject nesne = new SoapObject(xpp.getNamespace(), xpp.getName());
        StringBuffer metin = new StringBuffer();
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                nesne.addProperty(xpp.getName(), oku(xpp));
            } else if (xpp.getEventType() == XmlPullParser.TEXT) {
                metin.append(xpp.getText());
            }
        }
        // A text-only element comes back as a plain String and a Fault as a SoapObject named
        // Fault, where kSOAP2 gives SoapPrimitive and SoapFault objects.
        return nesne.adlar.size() > 0 ? nesne : metin.toString();
    }

    private static String kacis(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
