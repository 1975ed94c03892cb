/*
 * Holds one location sample as mutable fields: coordinates, a timestamp, speed, accuracy,
 * altitude, an id and a battery value. Two constructors set up these fields, and a getter and
 * setter pair covers each one.
 */
package mn.btgt.navigator.database;

public class LocationRow {
    /**
     * _id and _battery are not set by either constructor, so they keep the int default of 0 until
     * set_id or set_battery is called.
     */
    int _id;
    double _latitude;
    double _longitude;
    /**
     * _time is stored as a long with no unit or clock applied here, so whoever creates the sample
     * decides what the number means.
     */
    long _time;
    float _speed;
    float _accuracy;
    double _altitude;
    int _battery;
    public LocationRow(){

    }
    /**
     * Takes the six sensor values but neither an id nor a battery level. Callers that need those
     * must call the setters after construction.
     */
    public LocationRow(double latitude, double longitude, long time, float speed, float accuracy, double altitude){
        this._latitude = latitude;
        this._longitude = longitude;
        this._time = time;
        this._speed = speed;
        this._accuracy = accuracy;
        this._altitude = altitude;
    }
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public double get_latitude() {
        return _latitude;
    }

    public void set_latitude(double _latitude) {
        this._latitude = _latitude;
    }

    public double get_longitude() {
        return _longitude;
    }

    public void set_longitude(double _longitude) {
        this._longitude = _longitude;
    }

    public long get_time() {
        return _time;
    }

    public void set_time(long _time) {
        this._time = _time;
    }

    public float get_speed() {
        return _speed;
    }

    public void set_speed(float _speed) {
        this._speed = _speed;
    }

    public float get_accuracy() {
        return _accuracy;
    }

    public void set_accuracy(float _accuracy) {
        this._accuracy = _accuracy;
    }

    public double get_altitude() {
        return _altitude;
    }

    public void set_altitude(double _altitude) {
        this._altitude = _altitude;
    }

    public int get_battery() {
        return _battery;
    }

    public void set_battery(int _battery) {
        this._battery = _battery;
    }
}
