/*
 * Logs a student into a SOAP web service, saves the entered credentials through File_rw, and shows
 * the returned grade and term data as LCDUI lists. startApp shows the login form, filled in from
 * the saved values, and commandAction sends each command to a handler. Login runs call(), which
 * stores the raw response in XmlFile only when giris accepts the result; OgrenciBilgiParser then
 * turns that XML into derslist. The term command fetches terms with OgrenciDonemGetir,
 * OgrenciDonemParser fills donemlist along with the parallel lists oyk and dn, and choosing an
 * entry runs call() again with that entry's codes.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A single instance is both the MIDlet and the command listener for every screen it builds.
 */
public class MainPage extends MIDlet implements CommandListener {

    /**
     * Set in startApp and used by every screen change and alert, so it is null until startApp has
     * run.
     */
    Display display;
    /** Giriş yapan öğrencinin no bilgisi */
    private TextField userName;
    /** Giriş yapan öğrencinin şifre bilgisi */
    private TextField password;
    /** Giriş ekranı */
    public Form form;

    /**
     * Built again each time the about command is chosen.
     */
    public Form fHakkinda;
    /** Giriş ekranı komutları */
    private Command login, exit;
    /** Komutlar */
    private Command main;
    /**
     * donem is added to the grade list to open the term list, and donemgetir is added to the term
     * list to load the chosen term.
     */
    private Command donem, donemgetir;
    private Command hakkinda;
    /**
     * Added only to the about form and returns to donemlist.
     */
    private Command geri;
    /** Webservisten gelen ders bilgilerini ekranda gösteren liste */
    private List derslist;
    /** Webservisten gelen dönem bilgilerini ekranda gösteren liste */
    private List donemlist;
    /** Çağrılacak web servis metodunun adı */
    private static final String METHOD_NAME = "OgrenciBilgiGetir";
    /** Web servisin namespace'i */
    private static final String NAMESPACE = "http://ogrenci.example";
    /** Web servisin adresi */
    private static final String URL = "http://ogrenci.example/mws/ObisisMobileService.svc";
    /** Metodun SOAP action değeri */
    final String SOAP_ACTION = "http://ogrenci.example/IObisisMobileService/" + METHOD_NAME;
    /**
     * Second service operation, which lists terms, at the same URL and namespace.
     */
    private static final String METHOD_NAME2 = "OgrenciDonemGetir";
    final String SOAP_ACTION2 = "http://ogrenci.example/IObisisMobileService/" + METHOD_NAME2;
    File_rw frw;
    /**
     * oyk holds year codes and dn holds term numbers in document order, so index i is meant to
     * match entry i of donemlist.
     */
    ArrayList oyk;
    ArrayList dn;
    /**
     * Last raw SOAP response, written by call and OgrenciDonemGetir and read by commandAction;
     * null means there is nothing to parse.
     */
    String XmlFile = null;

    public MainPage() {
        /* Uygulama başladığında form oluşturulması */

        form = new Form("MOBISIS");
        // The form holds exactly these two items until startApp appends the text fields, and the
        // size check in startApp depends on that count.
        form.append("Mobisise Giriş");
        form.append("Sisteme Girmek için Öğrenci no ve Şifrenizi yazınız...");
        /* Textbox alanları */
        userName = new TextField("Öğrenci No:", "", 30, TextField.ANY);
        // Input is masked, and both fields accept at most 30 characters.
        password = new TextField("Şifre:", "", 30, TextField.PASSWORD);
        /* Komut etiketleri daha sonra commandAction'da komutu ayırt etmekte kullanılır */

        login = new Command("Giriş", Command.OK, 1);
        exit = new Command("Çıkış", Command.CANCEL, 2);
        main = new Command("Anasayfa", Command.SCREEN, 3);
        donem = new Command("Dönem Seç", Command.SCREEN, 3);
        donemgetir = new Command("Seç", Command.SCREEN, 4);
        hakkinda = new Command("Uygulama Hakkında", Command.SCREEN, 4);
        geri = new Command("Geri", Command.SCREEN, 5);

    }

    /**
     * The flag is ignored; notifyDestroyed tells the application manager that the MIDlet has
     * ended, and the exit command also calls this directly.
     */
    protected void destroyApp(boolean b) {
        /* Uygulamadan çıkışı sağlıyoruz.. */
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        /* Uygulama başladığında yapılacak ilk işlemler */

        /* Display olarak MainPage classını geçiyoruz. Argument olarakta bununda gösterileceği yer belirtiliyor */
        display = Display.getDisplay(this);
        /* Textboxları forma koyuyoruz.. */
        /* Uygulama duraklatılıp devam ettirildiğinde startApp yeniden çalışır, textboxlar o zaman zaten formdadır */
        if (form.size() == 2) {
            form.append(userName);
            form.append(password);
        }
        /* Kayıtlı öğrenci no ve şifre dosyadan okunuyor */
        frw = new File_rw();
        // Reads the same keys the login branch writes, so the last credentials submitted prefill
        // the form.
        userName.setString(frw.File_r("Mobisis_ogrno"));
        password.setString(frw.File_r("Mobisis_sifre"));

        /* Form sınıfında komutları (exit, login) ayarlıyoruz */
        form.addCommand(exit);
        // Under MIDP, adding a command that is already on a screen has no effect, so calling this
        // again on resume does not duplicate it.
        form.addCommand(login);
        /* Komutları dinleyecek sınıfı belirtiyoruz. */
        form.setCommandListener(this);
        /* Giriş formu ekranda gösteriliyor. */
        display.setCurrent(form);
    }

    /**
     * The first three branches match on the label text and the rest on object identity; both work
     * because every command object and label is distinct.
     */
    public void commandAction(Command c, Displayable d) {
        /* Komutlar */

        String label = c.getLabel();
        if (label.equals("Çıkış")) {
            destroyApp(true);
        } else if (label.equals("Giriş")) {

            // Both fields must be non-empty, otherwise only the message is shown and no request is
            // sent.
            if (userName.getString().length() > 0 && password.getString().length() > 0) {

                frw = new File_rw();
                // Credentials are saved before the service call, so they are stored even if the
                // service rejects them.
                frw.File_w("Mobisis_ogrno", userName.getString());
                frw.File_w("Mobisis_sifre", password.getString());

                // Year and term are sent as "0", and the resulting list is titled "Aktif Dönem".
                call(userName.getString(), password.getString(), "0", "0");
                // call finishes before returning, so XmlFile already holds this request's result;
                // null means an alert or message has already been shown.
                if (get_xml_file() != null) {
                    try {
                        OgrenciBilgiParser(get_xml_file());

                    } catch (XmlPullParserException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

            } else {
                mesaj("Alanları boş bırakamazsınız");
            }
        } else if (label.equals("Anasayfa")) {
            display = Display.getDisplay(this);
            display.setCurrent(form);
        } else if (c == donem) {
            // The term request sends only the student number.
            OgrenciDonemGetir(userName.getString());
            if (get_xml_file() != null) {
                try {
                    OgrenciDonemParser(get_xml_file());

                } catch (XmlPullParserException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        } else if (c == donemgetir) {

            // With an EXCLUSIVE list the selected index is the row of the chosen term, and that
            // same index is used in oyk and dn.
            int index = donemlist.getSelectedIndex();
            // For example, choosing the third row sends oyk.get(2) as the year and dn.get(2) as
            // the term.
            call(userName.getString(), password.getString(), oyk.get(index).toString(), dn.get(index).toString());
            if (get_xml_file() != null) {
                try {
                    OgrenciBilgiParser(get_xml_file());

                } catch (XmlPullParserException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (c == hakkinda) {


            // The text is appended to a new form each time, so it never appears twice.
            fHakkinda = new Form("Uygulama Hakkında");
            fHakkinda.append("Bu uygulama T.C. Örnek Üniversitesi Mühendislik Fakültesi Bilgisiyar Mühendisliği Bölümü Öğretim üyesi Yard. Doç Dr. Ahmet Yılmaz danışmanlığında Mehmet Kaya tarafından Bilgi İşlem Daire Başkanlığı Yazılım Grubu sorumlusu Ali Demir işbirliği ile hazırlanmıştır");
            fHakkinda.addCommand(geri);
            fHakkinda.setCommandListener(this);
            display.setCurrent(fHakkinda);


        } else if (c == geri) {
            display = Display.getDisplay(this);
            // The about form can only be opened from donemlist, so donemlist already exists here.
            display.setCurrent(donemlist);
        }

    }

    /**
     * Sends only the student number and stores the full response without checking its content,
     * unlike call, which passes it through giris first.
     */
    private void OgrenciDonemGetir(String ogrno) {
        /* Parametreyi thread içinde kullanmak için final yerel değişkene aktarıyoruz */
        final String ogrnn = ogrno;
        /* Thread oluşturuluyor */

        Thread ss = new Thread() {

            public void run() {
                // Web servisimizdeki fonksiyonumuzu tanıtıyoruz, METHOD_NAME2 ve NAMESPACE üstte tanımlı
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);

                // Request olarak gönderilecek parametreler

                request.addProperty("ogrenciNo", ogrnn);





                // SOAP 1.1 zarfı oluşturuluyor
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;


                // .NET WebService olduğunu belirttik
                envelope.dotNet = true;
                // Sets the SOAP 1.1 encoding style for the request.
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE HttpTransport = new HttpTransportSE(URL);


                // responseDump'ın doldurulması için debug açık olmalı
                HttpTransport.debug = true;

                /* İsteğin başına xml versiyon etiketi ekleniyor */
                HttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                try {
                    // Web service çağrılıyor
                    HttpTransport.call(SOAP_ACTION2, envelope);
                    // responseDump is the whole response envelope as text, and the parser later
                    // picks out elements by local name.
                    set_xml_file(HttpTransport.responseDump);

                } catch (Exception ex) {
                    set_xml_file(null);
                    // The exception text is shown until dismissed, then the login form returns.
                    Alert alert = new Alert("Error", ex.getMessage(), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert, form);
                }
            }
        };
        // run() doğrudan çağrıldığı için istek bu thread'de, senkron olarak çalışır
        ss.run();
    }

    /**
     * Each Table element becomes one entry labelled year-name; for example, OGRETIM_YILI "Y" and
     * DONEM_ADI "Güz" give "Y-Güz".
     */
    public void OgrenciDonemParser(String xml) throws XmlPullParserException, IOException {

        donemlist = new List("Dönem Seçiniz", Choice.EXCLUSIVE);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace awareness, getName returns the local name without a prefix, so "Table"
        // matches whatever prefix the response uses.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        // The string is encoded to UTF-8 bytes and read back through a UTF-8 reader, so the pull
        // parser gets the same characters.
        ByteArrayInputStream iss = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        InputStreamReader isr = new InputStreamReader(iss, "UTF-8");
        xpp.setInput(isr);
        int eventType = xpp.getEventType();
        String currentTag = null;
        String inf = null;
        // Both lists are replaced on each parse so their indices line up with the new donemlist.
        oyk = new ArrayList();
        dn = new ArrayList();
        while (true) {

            if (eventType == xpp.END_DOCUMENT) {
                break;
            } else if (eventType == xpp.START_TAG) {
                // currentTag is set at every start tag and cleared at every end tag, so whitespace
                // text between sibling elements is ignored.
                currentTag = xpp.getName();

                if (xpp.getName().equalsIgnoreCase("Table")) {

                    inf = "";

                }


            } else if (eventType == xpp.END_TAG) {
                if (xpp.getName().equalsIgnoreCase("Table")) {
                    // The entry is added when Table closes, so its label contains every year and
                    // name text seen inside it.
                    donemlist.append(inf, null);
                }
                currentTag = null;
            } else if (eventType == xpp.TEXT) {
                if (currentTag != null) {

                    if (currentTag.equals("OGRETIM_YILI_KODU")) {
                        // Codes are collected whenever the tag appears, whether or not it sits
                        // inside a Table.
                        oyk.add(xpp.getText());

                    } else if (currentTag.equals("OGRETIM_YILI")) {
                        inf = inf + xpp.getText() + "-";


                    } else if (currentTag.equals("DONEM_NO")) {
                        dn.add(xpp.getText());


                    } else if (currentTag.equals("DONEM_ADI")) {
                        inf = inf + xpp.getText();


                    }

                }
            }
            eventType = xpp.next();
        }








        // The list is built new on each parse, so its commands and listener are attached again
        // each time.
        donemlist.addCommand(hakkinda);
        donemlist.addCommand(donemgetir);
        donemlist.setCommandListener(this);
        display.setCurrent(donemlist);
    }

    /**
     * Builds an IMPLICIT list in which each course name is its own row, followed by a row of its
     * grades and a dashed separator per Table; for example, VIZE1 "70" and FINAL "80" give "AS1:70
     * FNL:80 ".
     */
    public void OgrenciBilgiParser(String xml) throws XmlPullParserException, IOException {


        derslist = new List("Aktif Dönem", Choice.IMPLICIT);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        ByteArrayInputStream iss = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        InputStreamReader isr = new InputStreamReader(iss, "UTF-8");
        xpp.setInput(isr);
        int eventType = xpp.getEventType();
        String currentTag = null;
        String inf = null;
        while (true) {

            if (eventType == xpp.END_DOCUMENT) {
                break;
            } else if (eventType == xpp.START_TAG) {
                currentTag = xpp.getName();

                if (xpp.getName().equalsIgnoreCase("Table")) {

                    inf = "";

                }


            } else if (eventType == xpp.END_TAG) {
                if (xpp.getName().equalsIgnoreCase("Table")) {
                    // A Table with no grade tags leaves inf as the literal empty string assigned
                    // at its start, so the grade row is skipped and only the separator is added.
                    if (inf != "") {
                        derslist.append(inf, null);
                    }

                    derslist.append("------------------", null);
                }
                currentTag = null;
            } else if (eventType == xpp.TEXT) {
                if (currentTag != null) {

                    if (currentTag.equals("DERS_ADI_TR")) {
                        // The course name is appended as soon as it is read, so it comes before
                        // the grade row added at the end of the Table.
                        derslist.append(xpp.getText(), null);

                    } else if (currentTag.equals("VIZE1")) {

                        inf = inf + "AS1:" + xpp.getText() + " ";


                    } else if (currentTag.equals("VIZE2")) {

                        inf = inf + "AS2:" + xpp.getText() + " ";


                    } else if (currentTag.equals("VIZE3")) {

                        inf = inf + "AS3:" + xpp.getText() + " ";

                    } else if (currentTag.equals("FINAL")) {

                        inf = inf + "FNL:" + xpp.getText() + " ";


                    } else if (currentTag.equals("HARF_NOTU")) {

                        inf = inf + "Harf:" + xpp.getText() + " ";
                    } else if (currentTag.equals("ORTALAMA")) {

                        inf = inf + "ORT:" + xpp.getText() + " ";
                    } else if (currentTag.equals("GECTI_KALDI")) {

                        inf = inf + "Sonuc:" + xpp.getText() + " ";
                    }

                }
            }
            eventType = xpp.next();
        }








        // From the grade list the user can return to login or open the term list.
        derslist.addCommand(main);
        derslist.addCommand(donem);
        derslist.setCommandListener(this);
        display.setCurrent(derslist);
    }

    /**
     * Builds the grade request from four string parameters and stores the raw response only when
     * giris accepts the returned result.
     */
    private void call(String ogrno, String sifre, String oyk, String dn) {

        /* Parametreleri thread içinde kullanmak için final yerel değişkenlere aktarıyoruz */
        final String ogrn = ogrno;
        final String sfr = sifre;

        final String oykk = oyk;
        final String dnn = dn;
        /* Thread oluşturuluyor */

        Thread ss = new Thread() {

            public void run() {
                // Web servisimizdeki fonksiyonumuzu tanıtıyoruz, METHOD_NAME ve NAMESPACE üstte tanımlı
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                // Request olarak gönderilecek parametreler

                request.addProperty("ogrenciNo", ogrn);

                // Parameter names must match the service operation's parameter names.
                request.addProperty("sifre", sfr);
                request.addProperty("ogretimYili", oykk);
                request.addProperty("donem", dnn);




                // SOAP 1.1 zarfı oluşturuluyor
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;


                // .NET WebService olduğunu belirttik
                envelope.dotNet = true;
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE HttpTransport = new HttpTransportSE(URL);


                // responseDump'ın doldurulması için debug açık olmalı
                HttpTransport.debug = true;

                /* İsteğin başına xml versiyon etiketi ekleniyor */
                HttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                try {
                    // Web service çağrılıyor
                    HttpTransport.call(SOAP_ACTION, envelope);


                    // Any failure here or inside giris, including the cast, is handled by the
                    // catch below.
                    SoapObject result = (SoapObject) envelope.getResponse();

                    // A rejected login leaves XmlFile null, so commandAction shows no list and the
                    // message from giris stays on screen.
                    if (giris(result)) {
                        set_xml_file(HttpTransport.responseDump);
                    } else {
                        set_xml_file(null);
                    }
                } catch (Exception ex) {
                    set_xml_file(null);
                    // The same fixed message is shown for every exception, whatever its cause.
                    Alert alert = new Alert("Error", "Sistem şu anda kapalıdır, Lütfen daha sonra tekrar deneyiniz.", null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert, form);
                }
            }
        };
        // run() doğrudan çağrıldığı için istek bu thread'de, senkron olarak çalışır
        ss.run();
    }

    /**
     * Parses the text of the result's property at index 1 as XML; any text node equal to
     * "Başarılı" makes the result true, and every other text node is shown with mesaj.
     */
    public boolean giris(SoapObject result) throws XmlPullParserException, IOException {
        boolean snc = false;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        // This property's string value must itself be well-formed XML, otherwise the parser throws
        // and call shows its error alert.
        ByteArrayInputStream iss = new ByteArrayInputStream(result.getProperty(1).toString().getBytes("UTF-8"));
        InputStreamReader isr = new InputStreamReader(iss, "UTF-8");
        xpp.setInput(isr);
        int eventType = xpp.getEventType();
        while (true) {

            if (eventType == xpp.END_DOCUMENT) {
                break;
            } else if (eventType == xpp.TEXT) {
                String sonuc = xpp.getText();

                // The match is exact, so case or surrounding whitespace makes the text count as a
                // failure message.
                if ("Başarılı".equals(sonuc)) {
                    snc = true;
                } else {
                    mesaj(sonuc);
                }
            }
            eventType = xpp.next();
        }
        return snc;
    }

    private String get_xml_file() {
        return XmlFile;
    }

    /**
     * Final, so subclasses cannot change how the shared response is stored.
     */
    final void set_xml_file(String deger) {
        XmlFile = deger;
    }

    /** Mesaj penceresi şeklinde gösterilen uyarılar */
    public void mesaj(String msg) {
        /* Alert sınıfından bir nesne oluşturuyoruz: title arayüzün başlığı, msg mesaj, resim eklemiyoruz. AlertType tipi info yani bilgilendirme yapıyoruz */
        Alert alert = new Alert("mesaj", msg, null, AlertType.INFO);
        /* Kullanıcı kapatana kadar gösteriliyor */

        alert.setTimeout(Alert.FOREVER);
        /* Uyarı kapatılınca giriş formu gösteriliyor */
        display.setCurrent(alert, form);
    }
}
