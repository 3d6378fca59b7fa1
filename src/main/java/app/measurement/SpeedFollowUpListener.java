/*
 * When the video test it is attached to finishes, starts the owner's UDP follow-up named
 * udp_after_video.
 */
package app.measurement;

public class SpeedFollowUpListener implements FinishListener
{
    public final SpeedMeasurement owner;

    public SpeedFollowUpListener(SpeedMeasurement owner)
    {
        this.owner = owner;
    }

    @Override
    public void onFinished()
    {
        owner.runFollowUp("udp_after_video");
    }
}
