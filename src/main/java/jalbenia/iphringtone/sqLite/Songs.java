/*
 * Holds one songs-table row as strings: id, raw file name, category, favourite flag and display
 * name. The four-argument constructor leaves the id null, which suits insertData since it never
 * reads the id. The five-argument one is filled from a cursor in cursorToSong.
 */
package jalbenia.iphringtone.sqLite;

public class Songs {
    String _category;
    String _favourite;

    String _id;
    /**
     * File name without extension, stored in the name column.
     */
    String _rawname;
    String _showname;

    public Songs(String id, String name, String category, String favourite, String showName) {

        this._id = id;
        this._rawname = name;
        this._category = category;
        this._favourite = favourite;
        this._showname = showName;

    }

    public Songs(String name, String category, String favourite,String showName) {

        this._rawname = name;
        this._category = category;
        this._favourite = favourite;
        this._showname = showName;

    }


    public String getID() {
        return this._id;
    }

    public void setID(String id) {
        this._id = id;
    }
    public void setshowName(String showName) {
        this._showname = showName;
    }
    public String getshowName() {
        return this._showname;
    }

    public String getName() {
        return this._rawname;
    }

    public void setName(String name) {
        this._rawname = name;
    }

    public String getCategory() {
        return this._category;
    }

    public void setCategory(String category) {
        this._category = category;
    }

    public String getFavourite() {
        return this._favourite;
    }

    public void setFavourite(String favourite) {
        this._favourite = favourite;
    }
}
