/*
 * Holds one sync point as a nullable Long id and a String value, with constructors for no fields,
 * the id alone or both, plus plain getters and setters.
 */
package dao;

public class Syncpoint {

    private Long id;
    private String syncpoint;

    public Syncpoint() {
    }

    public Syncpoint(Long id) {
        this.id = id;
    }

    public Syncpoint(Long id, String syncpoint) {
        this.id = id;
        this.syncpoint = syncpoint;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSyncpoint() {
        return syncpoint;
    }

    public void setSyncpoint(String syncpoint) {
        this.syncpoint = syncpoint;
    }

}
