package br.com.ixbevik.mobitrainer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.ixbevik.mobitrainer.R;

/*
Exibe um dialog com o texto recebido
*/
public class ActivityNotificacao extends Activity
{

    private String mensagem; //contem a mensagem a ser apresentada no dialog
    private AlertDialog alerta; //dialog

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Shows the text passed in the "MSG" extra as a modal alert. Without that extra the
        // message is null.

        //recebe a mensagem a aser exibida no dialog
        mensagem = getIntent().getStringExtra("MSG");

        //cria um builder que gera um alerta
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(mensagem);
        // The alert cannot be cancelled, so OK is the only way to close it and end the activity.
        builder.setCancelable(false);

        //recebe o alerta
        alerta = builder.create();

        //cria o botao apresentado no close do dialog
        alerta.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i)
                    {
                        // The activity is closed together with the dialog, so nothing of this
                        // screen remains behind.
                        finish();
                        alerta.dismiss();
                    } //end onClick()
                }); //fim setButton

        //exibe o dialog
        alerta.show();

    } //end onCreate()


} //end class
