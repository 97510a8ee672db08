/*
 * Stand-in for the AWS SDK's KinesisRecorder, which no registry here serves, and for the Kinesis
 * stream behind it. saveRecord keeps each record in the recorder's directory; submitAllRecords
 * hands the kept records to the stream, a file named after it in that directory with a line a
 * record, and takes them out of the queue.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class KinesisRecorder {

    private final File directory;
    private final File queue;

    /**
     * Region and credentialsProvider are ignored here, unlike the AWS SDK, which uses them to sign
     * and send records to Kinesis.
     */
    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        this.directory = directory;
        this.queue = new File(directory, "queue");
    }

    public void saveRecord(byte[] data, String streamName) {
        File stream = new File(queue, streamName);
        stream.mkdirs();
        write(new File(stream, String.format("%019d", System.nanoTime())), data, false);
    }

    public void submitAllRecords() {
        File[] streams = queue.listFiles();
        if (streams == null)
            return;
        for (File stream : streams) {
            File[] records = stream.listFiles();
            Arrays.sort(records);
            for (File record : records) {
                try {
                    write(new File(directory, stream.getName()), Files.readAllBytes(record.toPath()), true);
                } catch (IOException e) {
                    throw new AmazonClientException("could not read record " + record, e);
                }
                record.delete();
            }
        }
    }

    private static void write(File file, byte[] data, boolean asLine) {
        try (FileOutputStream out = new FileOutputStream(file, asLine)) {
            out.write(data);
            if (asLine)
                out.write('\n');
        } catch (IOException e) {
            throw new AmazonClientException("could not write " + file, e);
        }
    }
}
