package unnamed;

public class MediaFileUtils extends FileUtils {}
