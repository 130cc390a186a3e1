package com.pf.common.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes into a temporary file beside the target. commit() checks it with every validator and
 * only then moves it onto the target, so the target never holds a partial or invalid file.
 * close() without a commit deletes the temporary file.
 */
public class VerifiedFileWriter extends DelegatingOutputStream {

    public interface FileValidator {
        /**
         * Throws when the written file is not valid.
         */
        void validate(File file) throws IOException;
    }

    private final File file;
    private final File tempFile;
    private final OutputStream output;
    private final List<FileValidator> validators = new ArrayList<>();

    public VerifiedFileWriter(File file) throws IOException {
        this.file = file;
        this.tempFile = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
        this.output = new FileOutputStream(tempFile);
    }

    public void addValidator(FileValidator validator) {
        validators.add(validator);
    }

    @Override
    protected OutputStream delegate() {
        return output;
    }

    public void commit() throws IOException {
        output.close();
        for (FileValidator validator : validators) {
            validator.validate(tempFile);
        }
        if (!tempFile.renameTo(file)) {
            throw new IOException("Can't rename " + tempFile + " to " + file);
        }
    }

    @Override
    public void close() throws IOException {
        output.close();
        // After a commit the temporary file has become the target, and nothing is deleted.
        tempFile.delete();
    }
}
