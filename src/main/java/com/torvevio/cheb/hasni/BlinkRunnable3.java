package com.torvevio.cheb.hasni;

final class BlinkRunnable3 implements Runnable {
    final Audio73842 audio;

    BlinkRunnable3(Audio73842 audio) {
        this.audio = audio;
    }

    // Toggles the current-time view between visible and invisible.
    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrentView.setVisibility(0);
            } else {
                this.audio.timeCurrentView.setVisibility(4);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
