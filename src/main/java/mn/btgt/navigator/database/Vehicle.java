/*
 * Holds one vehicle as an id, name, status and extra text, each with a plain getter and setter.
 */
package mn.btgt.navigator.database;

public class Vehicle {
    int     _id;
    String  _name;
    int     _status;
    String  _extra;
    public Vehicle(){

    }
    /**
     * This is the only constructor that sets _id.
     */
    public Vehicle(int id, String name, int status, String extra) {
        this._id = id;
        this._name = name;
        this._status = status;
        this._extra = extra;
    }

    /**
     * Leaves _id at 0, so an identifier must be assigned later with set_id.
     */
    public Vehicle(String name, int status, String extra) {
        this._name = name;
        this._status = status;
        this._extra = extra;
    }
    public int get_id() {
        return _id;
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
}
