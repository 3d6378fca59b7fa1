package app.measurement;

import java.io.IOException;

import app.sdk.videotest.VideoTestRunner;
import internal.collection.common.shared.data.measurement.task.VideoTestContext;

/**
 * A video test of one service: the source's resource is put into the URL template (%s), the test
 * the service's class creates for that URL finds the stream, and the video measurement plays it.
 * A failed look-up is tried again after 1 s, then after 2 s; the third failure ends the test with
 * its error.
 */
public abstract class TaskExecuteExponentialBackoff extends VideoMeasurement2 {
    public final String template;

    public TaskExecuteExponentialBackoff(String template) {
        this.template = template;
    }

    public abstract VideoTestRunner createTest(String url);

    public abstract String getLabel();

    @Override
    protected VideoTestContext newContext(TargetedMeasurementInstruction instruction) {
        VideoTestContext context = super.newContext(instruction);
        if (instruction.source != null) {
            final VideoTestRunner test = createTest(String.format(template, instruction.source.url));
            context.runner = new VideoTestRunner(test.url) {
                @Override
                public String findStream() throws IOException {
                    for (int attempt = 0; ; attempt++) {
                        try {
                            return test.findStream();
                        } catch (IOException e) {
                            if (attempt == 2) throw e;
                            try {
                                Thread.sleep(1000L << attempt);
                            } catch (InterruptedException interrupted) {
                                throw e;
                            }
                        }
                    }
                }
            };
        }
        return context;
    }
}
