/*
 * Stores one place as mutable fields: a name, key and description, coordinates with altitude and
 * accuracy, a type, status, zoom and time, and the edit, server-id, extra and speed values. Each
 * field is read and written through one-line accessors, and the only non-trivial behaviour is type
 * widening in the constructor and in get_zoom.
 */
package mn.btgt.navigator.database;

public class Place {
    int _id;
    int _edit;
    String _name;
    String _key;
    String _desc;
    double _lat;
    double _lng;
    double _alt;
    int _acc;
    int _type;
    String _extra;
    int _status;
    int _server_id;
    long _time;
    int _zoom;
    /**
     * _speed is a String rather than a number, so any numeric use of it requires parsing by the
     * caller.
     */
    String _speed;
    public Place() {

    }

    /**
     * alt arrives as an int and widens into the double _alt, so passing 120 stores 120.0. _id,
     * _edit, _extra, _server_id and _speed are not set here: the ints stay 0 and the Strings stay
     * null until their setters run.
     */
    public Place(String name, String key, String desc, double lat, double lng, int alt, int acc, int type, int status, int zoom, long time) {
        this._name = name;
        this._key = key;
        this._desc = desc;
        this._lat = lat;
        this._lng = lng;
        this._status = status;
        this._alt = alt;
        this._acc = acc;
        this._type = type;
        this._time = time;
        this._zoom = zoom;
    }

    public int get_id() {
        return _id;
    }

    public String get_desc() {
        return _desc;
    }

    public void set_desc(String desc) {
        this._desc = desc;
    }

    public String get_key() {
        return _key;
    }

    public void set_key(String key) {
        this._key = key;
    }

    public double get_lat() {
        return _lat;
    }

    public void set_lat(double lat) {
        this._lat = lat;
    }

    public double get_lng() {
        return _lng;
    }

    public void set_lng(double lng) {
        this._lng = lng;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
    public String get_name() {
        return _name;
    }
    public void set_name(String name) {
        this._name = name;
    }
    public int get_status() {
        return _status;
    }
    public void set_status(int _status) {
        this._status = _status;
    }
    public String get_extra() {
        return this._extra;
    }
    public void set_extra(String _extra) {
        this._extra = _extra;
    }

    public void set_alt(double _alt) {
        this._alt = _alt;
    }

    public void set_acc(int _acc) {
        this._acc = _acc;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    public void set_time(long _time) {
        this._time = _time;
    }

    public double get_alt() {
        return _alt;
    }

    public int get_acc() {
        return _acc;
    }

    public int get_type() {
        return _type;
    }

    public long get_time() {
        return _time;
    }

    public int get_edit() {
        return _edit;
    }

    public void set_edit(int _edit) {
        this._edit = _edit;
    }

    public int get_server_id() {
        return _server_id;
    }

    /**
     * Widens the int _zoom to float on return, so a stored 15 is returned as 15.0f. The setter
     * still accepts only an int.
     */
    public float get_zoom() {
        return _zoom;
    }

    public void set_zoom(int _zoom) {
        this._zoom = _zoom;
    }

    public void set_server_id(int _server_id) {
        this._server_id = _server_id;
    }

    /**
     * Stores the given String as is, with no check that it holds a number.
     */
    public void set_speed(String speed){ this._speed = speed;}
    public String get_speed(){return _speed;}
}
