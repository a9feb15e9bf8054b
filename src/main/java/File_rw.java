import javax.microedition.rms.RecordStore;

/** Öğrenci no ve şifre gibi değerleri telefonun kalıcı kayıt alanında (RMS) saklar, her ad için bir kayıt deposu */
public class File_rw {

    /** Verilen adla kaydedilmiş değeri okur, kayıt yoksa boş metin döner */
    public String File_r(String ad) {
        // Stays empty when the store has no record or anything fails.
        String deger = "";
        try {
            // Passing true creates a missing store, so reading also leaves an empty one.
            RecordStore rs = RecordStore.openRecordStore(ad, true);
            if (rs.getNumRecords() > 0) {
                // Only record 1 is ever written, so it holds the whole value.
                deger = new String(rs.getRecord(1), "UTF-8");
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deger;
    }

    /** Değeri verilen adla kaydeder, eski değerin yerine yazar */
    public void File_w(String ad, String deger) {
        try {
            RecordStore rs = RecordStore.openRecordStore(ad, true);
            try {
                byte[] veri = deger.getBytes("UTF-8");
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, veri, 0, veri.length);
                } else {
                    rs.addRecord(veri, 0, veri.length);
                }
            } finally {
                /* Yazılamasa da (ör. kayıt alanı doluysa) depo kapatılır */
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
