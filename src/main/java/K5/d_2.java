package K5;

import android.os.Handler;
import android.os.Looper;

public class d_2 extends Handler
{

        // The int argument does not change what this constructor does.
        public d_2(Looper looper, int cb)
        {
                super(looper);
                Looper.getMainLooper();
        }

        public d_2(Looper looper)
        {
                super(looper);
        }

        public d_2(Looper looper, Handler.Callback cb)
        {
                super(looper, cb);
        }
}
