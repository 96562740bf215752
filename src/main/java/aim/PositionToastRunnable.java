/*
 * Shows a success toast for a displayed ad and, for interstitials and videos, notifies the
 * registered callback, choosing by position code: below 10 is banner, 10 interstitial, 20 video;
 * any other value does nothing.
 */
package aim;

import android.widget.Toast;

class PositionToastRunnable implements Runnable {

    private final int position;

    PositionToastRunnable(final int position) {
        this.position = position;
    }

    @Override
    public void run() {
        if (position < 10) {//展示banner的回调
            Toast.makeText(Increase.getActivity(), "展示Banner成功", Toast.LENGTH_SHORT).show();
        } else if (position == 10) {
            Toast.makeText(Increase.getActivity(), "展示插屏成功", Toast.LENGTH_SHORT).show();
            // With no callback registered the toast still shows, but nothing is notified.
            if (Increase.getCallback() == null) {
                return;
            }
            Increase.getCallback().onFullClose();
        } else if (position == 20) {
            Toast.makeText(Increase.getActivity(), "展示视频成功", Toast.LENGTH_SHORT).show();
            if (Increase.getCallback() == null) {
                return;
            }
            Increase.getCallback().onVideoSuccess();
        }
    }
}
