/*
 * Runs the MainPage MIDlet end to end in MicroEmulator's headless mode against the stub SOAP
 * server. The server is started once per class on a free local port and is reached through the
 * HTTP proxy properties. Each test starts a new MIDlet, fills the login form and fires commands as
 * a key press would, reading the MIDlet's private Command and screen fields through reflection.
 * The display changes on another thread, so komut records the current screen in onceki and ekran
 * then polls until a different screen with the wanted title appears.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** MOBISIS işleri: MainPage MicroEmulator'ün başsız kipinde, ObisisMobileService yerine geçen sunucuya karşı */
public class MainPageTest {

    /**
     * Third entry after each course's name line and grade line in the course list.
     */
    private static final String AYRAC = "------------------";
    /**
     * Alert text expected whenever the service cannot be reached.
     */
    private static final String KAPALI = "Sistem şu anda kapalıdır, Lütfen daha sonra tekrar deneyiniz.";
    /**
     * Port of the stub server; the proxy is pointed back to it before every test.
     */
    private static int port;
    /** Son komut verildiğinde ekranda olan; ekran() ondan farklısını bekler */
    private static Displayable onceki;
    /**
     * MIDlet of the current test; alan reads its fields and the exit test waits for it to be
     * replaced.
     */
    private MIDlet midlet;

    @BeforeClass
    public static void sunucuyuBaslat() throws Exception {
        port = bosPort();
        ObisisMobileService.main(new String[] {String.valueOf(port)});
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @Before
    public void baslat() throws Exception {
        // Reset each time because some tests move the proxy port to a dead port, which would
        // otherwise carry over into later tests.
        System.setProperty("http.proxyPort", String.valueOf(port));
        Headless.main(new String[] {"MainPage"});
        midlet = MIDletBridge.getCurrentMIDlet();
        ekran("MOBISIS");
    }

    @Test
    public void formSonGiristeKaydedilenlerleDolar() throws Exception {
        giris("20210001", "1234");
        ekran("Aktif Dönem");
        giris("20220002", "abcd");
        ekran("Aktif Dönem");
        /* MIDlet aynı kayıt alanıyla yeniden başlatılıyor */
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Form form = (Form) ekran("MOBISIS");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Items 2 and 3 are the number and password fields that giris also writes.
        assertEquals("Öğrenci No:", form.get(2).getLabel());
        assertEquals("20220002", ((TextField) form.get(2)).getString());
        assertEquals("abcd", ((TextField) form.get(3)).getString());
        /* Duraklatılıp devam ettirilen uygulama aynı formu gösterir */
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // Four items after pause and resume means startApp did not append the form's items again.
        assertEquals(4, form.size());
    }

    @Test
    public void girisAktifDonemDersleriniGosterir() throws Exception {
        giris("20210001", "1234");
        assertArrayEquals(new String[] {
            "Veri Yapıları", "AS1:70 AS2:80 AS3:0 FNL:85 Harf:BA ORT:80 Sonuc:Geçti ", AYRAC,
            "Olasılık ve İstatistik", "AS1:50 AS2:65 AS3:0 FNL:60 Harf:CC ORT:58 Sonuc:Geçti ", AYRAC}, ogeler("Aktif Dönem"));
        giris("20220002", "abcd");
        assertArrayEquals(new String[] {
            "Nesneye Dayalı Programlama", "AS1:40 AS2:50 AS3:0 FNL:45 Harf:DD ORT:46 Sonuc:Kaldı ", AYRAC}, ogeler("Aktif Dönem"));
        /* Servis kapanırsa önceki cevap gösterilmez, uyarı gösterilir */
        Object dersler = alan("derslist");
        komut("main");
        ekran("MOBISIS");
        // bosPort closes its socket before returning, so nothing listens on this port and the
        // connection fails.
        System.setProperty("http.proxyPort", String.valueOf(bosPort()));
        giris("20210001", "1234");
        assertEquals(KAPALI, ((Alert) ekran("Error")).getString());
        // The failed call leaves the field holding the earlier course list object.
        assertSame(dersler, alan("derslist"));
    }

    @Test
    public void bosAlanlaGirisUyarir() throws Exception {
        giris("20210001", "");
        assertEquals("Alanları boş bırakamazsınız", ((Alert) ekran("mesaj")).getString());
    }

    @Test
    public void yanlisSifreyleGirisSebebiGosterir() throws Exception {
        giris("20210001", "abcd");
        assertEquals("Öğrenci numarası veya şifre hatalı", ((Alert) ekran("mesaj")).getString());
        // A rejected login creates no course list at all.
        assertNull(alan("derslist"));
    }

    @Test
    public void servisCevapVermezseSistemKapaliUyarisi() throws Exception {
        System.setProperty("http.proxyPort", String.valueOf(bosPort()));
        giris("20210001", "1234");
        assertEquals(KAPALI, ((Alert) ekran("Error")).getString());
    }

    @Test
    public void donemSecOgrencininDonemleriniListeler() throws Exception {
        giris("20210001", "1234");
        ekran("Aktif Dönem");
        komut("donem");
        assertArrayEquals(new String[] {"2022-2023-Güz", "2023-2024-Bahar", "2024-2025-Güz"}, ogeler("Dönem Seçiniz"));
        /* Servis kapanırsa önceki cevap dönem listesi diye gösterilmez, uyarı gösterilir */
        Object donemler = alan("donemlist");
        komut("donemgetir");
        ekran("Aktif Dönem");
        System.setProperty("http.proxyPort", String.valueOf(bosPort()));
        komut("donem");
        ekran("Error");
        // The field still holds the same object as before the failed call, so the term list was
        // not replaced.
        assertSame(donemler, alan("donemlist"));
    }

    @Test
    public void secSecilenDonemDersleriniGosterir() throws Exception {
        giris("20210001", "1234");
        ekran("Aktif Dönem");
        komut("donem");
        ((List) ekran("Dönem Seçiniz")).setSelectedIndex(1, true);
        komut("donemgetir");
        assertArrayEquals(new String[] {
            "Fizik II", "AS1:55 AS2:60 AS3:0 FNL:70 Harf:CB ORT:64 Sonuc:Geçti ", AYRAC,
            "Lineer Cebir", "AS1:30 AS2:45 AS3:0 FNL:40 Harf:FF ORT:38 Sonuc:Kaldı ", AYRAC}, ogeler("Aktif Dönem"));
    }

    @Test
    public void hakkindaVeGeriDonemListesineDoner() throws Exception {
        giris("20220002", "abcd");
        ekran("Aktif Dönem");
        komut("donem");
        Displayable donemler = ekran("Dönem Seçiniz");
        komut("hakkinda");
        String metin = ((StringItem) ((Form) ekran("Uygulama Hakkında")).get(0)).getText();
        assertTrue(metin, metin.startsWith("Bu uygulama"));
        komut("geri");
        // The back command returns to the very same List object, not a rebuilt one.
        assertEquals(donemler, ekran("Dönem Seçiniz"));
    }

    @Test
    public void anasayfaGirisFormunaDoner() throws Exception {
        giris("20210001", "1234");
        ekran("Aktif Dönem");
        komut("main");
        // The main command shows the form object held in the MIDlet's form field.
        assertEquals(alan("form"), ekran("MOBISIS"));
    }

    @Test
    public void cikisMidletiBitirir() throws Exception {
        komut("exit");
        // Exit ends the MIDlet asynchronously, so this polls at most 50 times 100 ms, about 5 s,
        // for a different current MIDlet.
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(100);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** Giriş formuna öğrenci no ve şifre yazılıp Giriş seçilir */
    private void giris(String no, String sifre) throws Exception {
        Form form = (Form) alan("form");
        ((TextField) form.get(2)).setString(no);
        ((TextField) form.get(3)).setString(sifre);
        komut("login");
    }

    /** MainPage'in komutu, kullanıcının seçtiği gibi ekrandaki Displayable'a verilir */
    private void komut(String ad) throws Exception {
        onceki = simdiki();
        // The command goes to the screen that was current when onceki was taken, as a real key
        // press would.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) alan(ad), simdiki());
    }

    private Object alan(String ad) throws Exception {
        // getDeclaredField finds only fields declared on MainPage itself, and setAccessible lets
        // private ones be read.
        Field f = midlet.getClass().getDeclaredField(ad);
        f.setAccessible(true);
        return f.get(midlet);
    }

    private static Displayable simdiki() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Display ekranı başka iş parçacığında değiştirir: yeni ekranın başlığı beklenen olana kadar beklenir */
    private static Displayable ekran(String baslik) throws InterruptedException {
        Displayable d = simdiki();
        // Up to 100 tries with 50 ms sleeps, about 5 s, while there is no screen, the screen from
        // before the last command is still showing, or the title differs.
        for (int i = 0; i < 100 && (d == null || d == onceki || !baslik.equals(d.getTitle())); i++) {
            Thread.sleep(50);
            d = simdiki();
        }
        // If the wait runs out on a screen with another title, this fails and reports that title.
        assertEquals(baslik, d.getTitle());
        return d;
    }

    private static String[] ogeler(String baslik) throws InterruptedException {
        List list = (List) ekran(baslik);
        String[] ogeler = new String[list.size()];
        for (int i = 0; i < ogeler.length; i++) {
            ogeler[i] = list.getString(i);
        }
        return ogeler;
    }

    private static int bosPort() throws Exception {
        // Port 0 asks the OS for any free port, and try-with-resources closes the socket before
        // the number is used.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
