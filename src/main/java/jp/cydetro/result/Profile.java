/*
 * Address and contact profile bean whose eight public string fields can be filled directly or
 * through the full constructor.
 */
package jp.cydetro.result;

public class Profile extends BaseBean {

    public String name;
    public String kana;
    public String zipcode;
    public String prefecture;
    public String address;
    public String building;
    public String phone;
    public String mailaddress;

    public Profile() {
    }

    /**
     * Assigns each argument to the same-named field; all eight are strings, so callers must keep
     * declaration order, since swapped arguments still compile.
     */
    public Profile(String name, String kana, String zipcode, String prefecture, String address, String building, String phone, String mailaddress) {
        this.name = name;
        this.kana = kana;
        this.zipcode = zipcode;
        this.prefecture = prefecture;
        this.address = address;
        this.building = building;
        this.phone = phone;
        this.mailaddress = mailaddress;
    }

}
