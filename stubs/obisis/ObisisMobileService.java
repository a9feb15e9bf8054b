/*
 * Üniversitenin ObisisMobileService SOAP servisi yerine geçen küçük sunucu (stubs/): gerçeği buradan erişilemez.
 * Cevaplar aynı klasördeki ogrenciler.txt dosyasından ve istekten hesaplanır.
 * Çalıştırma (proje kökünden): java stubs/obisis/ObisisMobileService.java 8080
 * Uygulama -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 ile buraya yönlenir, servis adresi değişmez.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ObisisMobileService {

    private static final String VERI = "stubs/obisis/ogrenciler.txt";
    private static final String[] DONEM_ALANLARI = {"OGRETIM_YILI_KODU", "OGRETIM_YILI", "DONEM_NO", "DONEM_ADI"};
    private static final String[] DERS_ALANLARI = {"DERS_ADI_TR", "VIZE1", "VIZE2", "VIZE3", "FINAL", "HARF_NOTU", "ORTALAMA", "GECTI_KALDI"};

    public static void main(String[] args) throws Exception {
        HttpServer sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        sunucu.createContext("/mws/ObisisMobileService.svc", ObisisMobileService::cevapla);
        sunucu.start();
    }

    private static void cevapla(HttpExchange istek) throws java.io.IOException {
        String xml;
        int kod = 200;
        try (InputStream govde = istek.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document d = f.newDocumentBuilder().parse(govde);
            /* SOAPAction: http://ogrenci.example/IObisisMobileService/ + metot adı */
            String eylem = istek.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
            String metot = eylem.substring(eylem.lastIndexOf('/') + 1);
            xml = "<" + metot + "Response xmlns=\"http://ogrenci.example\"><" + metot + "Result>" + sonuc(metot, d) + "</" + metot + "Result></" + metot + "Response>";
        } catch (Exception ex) {
            kod = 500;
            xml = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + kacis(String.valueOf(ex.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] cevap = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + xml + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        istek.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        istek.sendResponseHeaders(kod, cevap.length);
        try (OutputStream os = istek.getResponseBody()) {
            os.write(cevap);
        }
    }

    /** Metodun sonucu: dönem listesi, ya da ders tabloları ve giriş sonucunu taşıyan XML metni */
    private static String sonuc(String metot, Document d) throws Exception {
        String ogrenciNo = parametre(d, "ogrenciNo");
        List<String[]> donemler = new ArrayList<>();
        List<List<String[]>> dersler = new ArrayList<>();
        String sifre = null;
        boolean bu = false;
        for (String satir : Files.readAllLines(Paths.get(VERI), StandardCharsets.UTF_8)) {
            String[] a = satir.split("\\|", -1);
            if (a[0].equals("ogrenci")) {
                bu = a[1].equals(ogrenciNo);
                if (bu) {
                    sifre = a[2];
                }
            } else if (bu && a[0].equals("donem")) {
                donemler.add(a);
                dersler.add(new ArrayList<>());
            } else if (bu && a[0].equals("ders")) {
                dersler.get(dersler.size() - 1).add(a);
            }
        }
        StringBuilder sb = new StringBuilder();
        if (metot.equals("OgrenciDonemGetir")) {
            tablolar(sb, donemler, DONEM_ALANLARI);
            return sb.toString();
        }
        if (!metot.equals("OgrenciBilgiGetir")) {
            throw new IllegalArgumentException("Bilinmeyen metot: " + metot);
        }
        String durum = "Öğrenci numarası veya şifre hatalı";
        if (sifre != null && sifre.equals(parametre(d, "sifre"))) {
            durum = "Başarılı";
            String yil = parametre(d, "ogretimYili");
            String donem = parametre(d, "donem");
            /* 0/0 aktif (en son) dönemi ister */
            int secilen = yil.equals("0") && donem.equals("0") ? donemler.size() - 1 : -1;
            for (int i = 0; i < donemler.size(); i++) {
                if (donemler.get(i)[1].equals(yil) && donemler.get(i)[3].equals(donem)) {
                    secilen = i;
                }
            }
            if (secilen >= 0) {
                tablolar(sb, dersler.get(secilen), DERS_ALANLARI);
            }
        }
        return "<Dersler>" + sb + "</Dersler><Sonuc>" + kacis("<Sonuc>" + durum + "</Sonuc>") + "</Sonuc>";
    }

    /** Her kayıt için bir Table elemanı; kayıttaki değerler ilk sütundan sonra alan sırasıyla */
    private static void tablolar(StringBuilder sb, List<String[]> kayitlar, String[] alanlar) {
        for (String[] k : kayitlar) {
            sb.append("<Table>");
            for (int i = 0; i < alanlar.length; i++) {
                sb.append('<').append(alanlar[i]).append('>').append(kacis(k[i + 1])).append("</").append(alanlar[i]).append('>');
            }
            sb.append("</Table>");
        }
    }

    private static String parametre(Document d, String ad) {
        NodeList n = d.getElementsByTagNameNS("*", ad);
        return n.getLength() > 0 ? n.item(0).getTextContent() : "";
    }

    private static String kacis(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
