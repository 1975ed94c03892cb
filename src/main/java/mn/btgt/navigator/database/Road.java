/*
 * Holds one road as mutable fields: a name, key and description, colour, size and point data as
 * Strings, plus a status, saved flag, server id and extra text. The full constructor marks a new
 * road with status 1 and saved 0, while the empty constructor leaves status at its field default
 * of 0.
 */
package mn.btgt.navigator.database;

public class Road {
    int _id;
    String _name;
    String _key;
    String _desc;
    String _color;
    String _size;
    String _points;
    /**
     * The field initialiser gives 0 to a Road made with the empty constructor. The full
     * constructor overrides it with 1, so the two paths start with different statuses.
     */
    int _status = 0;
    String _extra;
    /**
     * _saved starts at 0 on both constructor paths and only changes through set_saved.
     */
    int _saved = 0;
    int _server_id;
    public Road() {

    }
    /**
     * Whatever the caller passes, this sets _status to 1, takes serverId directly, and leaves _id
     * at 0 and _desc and _extra null.
     */
    public Road(String name, String key, String color, String size, String points, int serverId) {
        this._name = name;
        this._key = key;
        this._color = color;
        this._size = size;
        this._points = points;
        this._saved = 0; //Not yet saved
        this._server_id = serverId;
        this._status = 1;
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

    /**
     * Replaces the whole point string, with no merge or format check.
     */
    public void set_points(String _points) {
        this._points = _points;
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

    public int get_saved() {
        return _saved;
    }

    public void set_saved(int _saved) {
        this._saved = _saved;
    }

    public int get_server_id() {
        return _server_id;
    }

    public void set_server_id(int _server_id) {
        this._server_id = _server_id;
    }
}
