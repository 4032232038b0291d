package dao;

/**
 * A tag of the user's tag cloud, keyed by its name. letter is the index letter it is listed under.
 */
public class Tag {

    private String name;
    private Integer count;
    private String letter;

    public Tag() {
    }

    public Tag(String name) {
        this.name = name;
    }

    public Tag(String name, Integer count, String letter) {
        this.name = name;
        this.count = count;
        this.letter = letter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

}
