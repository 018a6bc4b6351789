/*
 * Base click listener that plays a SoundBox sound for its sound type and then runs the subclass's
 * onCustomClick. After setUnShivering(), clicks go through an OnUnShiveringClickListener first, so
 * clicks it drops neither play a sound nor reach onCustomClick.
 */
package com.netease.ntunisdk.core.others;

import android.view.View;

import com.netease.ntunisdk.core.skins.audio.SoundBox;

public abstract class CustomClickListener implements View.OnClickListener
{
    private OnUnShiveringClickListener unShiveringListener;
    private boolean unShiveringEnabled = false;
    private int soundType = 1;

    protected abstract void onCustomClick(View v);

    private void dispatchClick(View v)
    {
        // Only positive types play a sound; passing 0 or a negative value to setSoundType makes
        // clicks silent, and the default is 1.
        if (soundType > 0)
        {
            SoundBox.getInstance().playSound(soundType);
        }
        onCustomClick(v);
    }

    @Override
    public void onClick(View v)
    {
        if (unShiveringEnabled && unShiveringListener != null)
        {
            unShiveringListener.onClick(v);
        }
        else
        {
            dispatchClick(v);
        }
    }

    public CustomClickListener setSoundType(int type)
    {
        soundType = type;
        return this;
    }

    public CustomClickListener setUnShivering()
    {
        unShiveringEnabled = true;
        unShiveringListener = new OnUnShiveringClickListener()
        {
            @Override
            protected void onUnShiveringClick(View v)
            {
                dispatchClick(v);
            }
        };
        return this;
    }
}
