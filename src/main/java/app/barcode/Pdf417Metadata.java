/*
 * Holds PDF417 metadata values as plain mutable fields, each set through its own setter; only the
 * last-segment flag has a getter here. Several numeric fields start at -1 instead of 0, so a value
 * that was never set stays apart from a set zero.
 */
package app.barcode;

/**
 * Carries metadata optionally contained in PDF417 barcodes.
 */
public final class Pdf417Metadata {

    private boolean lastSegment;
    private int segmentIndex;
    private String fileId;
    private int[] optionalData;
    private int segmentCount = -1;
    private String sender;
    private String ownerId;
    private long timestamp = -1L;
    private long fileSize = -1L;
    private int checksumIndex = -1;
    private String fileName;

    public boolean isLastSegment() {
        return lastSegment;
    }

    public void setLastSegment(boolean lastSegment) {
        this.lastSegment = lastSegment;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Stores the caller's array reference as is, so later changes to that array show through here.
     */
    @Deprecated
    public void setOptionalData(int[] optionalData) {
        this.optionalData = optionalData;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setChecksumIndex(int checksumIndex) {
        this.checksumIndex = checksumIndex;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
