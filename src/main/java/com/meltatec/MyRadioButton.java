package com.meltatec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Radio button shown without its button drawable. Checked-state changes are forwarded to
 * checkedChangeListener when one is set.
 */
public class MyRadioButton extends AppCompatRadioButton {
    //Listener al que se reenvían los cambios de estado del RadioButton
    private OnCheckedChangeListener checkedChangeListener;

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        //Guarda el listener al que se reenvían los cambios de estado
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    private void setupCheckListener() {
        //Registra un listener que reenvía los cambios de estado
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Si hay un listener registrado
                if(checkedChangeListener != null){
                    //Llama al listener con el boton y su nuevo estado
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // This runs on every attach. The forwarding listener takes the place of the one set
        // through setOnCheckedChangeListener and passes each change on to it.
        super.onAttachedToWindow();
        //Una vez que el componente ha sido acoplado a la ventana se registra el listener
        setupCheckListener();
        //Personalizando RadioButton
        setButtonDrawable(null);
    }
}
