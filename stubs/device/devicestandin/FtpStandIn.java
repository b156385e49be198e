package devicestandin;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixDirectoryListingFormatter;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the camera's SD-card FTP server, on MockFtpServer's FakeFtpServer. It serves a copy
 * of a folder's files as /mnt/DCIM/1/name, the login's home directory, and lists each file by that
 * full path, as the card's server does. RETR and DELE take those paths; DELE removes the served
 * copy, not the folder's file.
 */
public class FtpStandIn {
    public static final String HOME = "/mnt/DCIM/1";

    private final FakeFtpServer server = new FakeFtpServer();

    public static FtpStandIn start(File folder, int port) throws IOException {
        UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();
        UnixDirectoryListingFormatter unix = new UnixDirectoryListingFormatter();
        // A Unix listing line ends with the name; the card's server puts the full path there.
        fileSystem.setDirectoryListingFormatter(entry -> {
            String line = unix.format(entry);
            return line.substring(0, line.length() - entry.getName().length()) + entry.getPath();
        });
        fileSystem.add(new DirectoryEntry(HOME));
        for (File file : folder.listFiles()) {
            FileEntry entry = new FileEntry(HOME + "/" + file.getName());
            entry.setContents(Files.readAllBytes(file.toPath()));
            fileSystem.add(entry);
        }
        FtpStandIn standIn = new FtpStandIn();
        standIn.server.setFileSystem(fileSystem);
        standIn.server.addUserAccount(new UserAccount("anonymous", "anonymous", HOME));
        standIn.server.setServerControlPort(port);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop();
    }
}
