/*
 * Carries one export_file_list row between AppDatabaseDao and its callers, holding the start and
 * end times as display text rather than as milliseconds.
 */
package unnamed;

public class ExportFileRecord {

    private Integer id;
    private String holderName;
    private String holderNo;
    /**
     * Holds yyyy-MM-dd HH:mm text when passed to insertExportFile, which stores -1 if the text is
     * null or does not parse. When read back, it holds a time with seconds or the timeNotConfirmed
     * string.
     */
    private String startTime;
    private String endTime;
    private String fileName;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getHolderNo() {
        return holderNo;
    }

    public void setHolderNo(String holderNo) {
        this.holderNo = holderNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
