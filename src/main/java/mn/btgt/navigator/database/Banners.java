/*
 * Carries one banner's data: an id, a remote URL, a file name, info text, a phone string and a
 * duration. All six fields are set by the only constructor, and each has a plain getter and
 * setter.
 */
package mn.btgt.navigator.database;

public class Banners {
    private int _id;
    private String _remote_url;
    /**
     * _remote_url and _filename are stored independently, and nothing in this class keeps them
     * consistent with each other when either setter is used.
     */
    private String _filename;
    private String _info;
    private String _phone;
    /**
     * _duration is a bare int. The class gives it no unit and no range, so callers decide what it
     * measures and must check its bounds themselves.
     */
    private int _duration;
    public Banners( int id, String remote_url, String filename, String info, String phone, int duration) {
        this._id = id;
        this._remote_url = remote_url;
        this._filename = filename;
        this._info = info;
        this._phone = phone;
        this._duration = duration;
    }
    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public String get_info() {
        return _info;
    }
    public void set_info(String _info) {
        this._info = _info;
    }
    public String get_phone() {
        return _phone;
    }
    public void set_phone(String _phone) {
        this._phone = _phone;
    }
    public String get_remote_url() {
        return _remote_url;
    }
    public void set_remote_url(String _remote_url) {
        this._remote_url = _remote_url;
    }
    public String get_filename() {
        return _filename;
    }
    public void set_filename(String _filename) {
        this._filename = _filename;
    }

    public int get_duration() {
        return _duration;
    }

    public void set_duration(int _duration) {
        this._duration = _duration;
    }
}
