package n.c.a.q.schedule;

public interface ScreenStateListener {
   /**
    * screenOn says whether the screen is now on.
    */
   void onScreenChanged(boolean screenOn);
}
