/*
 * Holds one area as plain mutable fields, with an empty constructor, two partial constructors and
 * a getter and setter for every field. No method does more than read or assign a single field.
 */
package mn.btgt.navigator.database;

public class Area {
    int _id;
    String _name;
    String _key;
    String _desc;
    String _color;
    String _size;
    /**
     * The shape data (_color, _size and _points) is kept as raw Strings with no format enforced
     * here, so any parsing or validation of those values is left to whoever reads them.
     */
    String _points;
    int _status;
    String _extra;
    public Area()
    {

    }
    /**
     * Leaves _key, _desc, _color, _size and _points null. Code that reads shape data from an Area
     * built this way must cope with null values.
     */
    public Area(int id, String name, int status, String extra)
    {
        this._id = id;
        this._name = name;
        this._status = status;
        this._extra = extra;
    }

    /**
     * Sets every field except _id. It stays at the int default of 0 until set_id is called, so a
     * caller that needs the identifier must assign it afterwards.
     */
    public Area(String name, String key, String desc, String color, String size, String points, int status, String extra)
    {
        this._name = name;
        this._key = key;
        this._desc = desc;
        this._color = color;
        this._size = size;
        this._points = points;
        this._status = status;
        this._extra = extra;
    }

    public int get_id() {
        return _id;
    }
    public String get_desc() {
        return _desc;
    }
    public void set_desc(String _desc) {
        this._desc = _desc;
    }
    public String get_key() {
        return _key;
    }
    public void set_key(String _key) {
        this._key = _key;
    }
    public String get_color() {
        return _color;
    }
    public void set_color(String _color) {
        this._color = _color;
    }
    public String get_size() {
        return _size;
    }
    public void set_size(String _size) {
        this._size = _size;
    }
    public String get_points() {
        return _points;
    }
    public void set_points(String _points) {
        this._points = _points;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_name() {
        return this._name;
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
}
