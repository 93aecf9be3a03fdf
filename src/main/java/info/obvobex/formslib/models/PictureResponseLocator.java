package info.obvobex.formslib.models;

/**
 * Where the server wants one photo of a submitted form: locator id (pid), question, repetition and photo index,
 * plus the local photo (uri, path) and the form's name and timestamp. A Java bean, so that callers may use both
 * getters/setters and properties.
 */
public class PictureResponseLocator {
    private String pid;
    private long question_id;
    private Integer repetition;
    private int index;
    private String name;
    private long timestamp;
    private String uri;
    private String path;
    private long dbID;

    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public long getQuestion_id() { return question_id; }
    public void setQuestion_id(long question_id) { this.question_id = question_id; }
    public Integer getRepetition() { return repetition; }
    public void setRepetition(Integer repetition) { this.repetition = repetition; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getDbID() { return dbID; }
    public void setDbID(long dbID) { this.dbID = dbID; }
}
