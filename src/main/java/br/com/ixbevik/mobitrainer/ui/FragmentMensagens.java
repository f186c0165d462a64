/*
 * Builds a chat screen from the local message table for one sender/recipient pair. onCreateView
 * loads page 0, lets addLoadMore prepend a load-more row, marks the conversation read and, for
 * trainer-level users, writes the recipient's remaining unread count into the trainee table.
 * Sending adds a local row at once, clears the input and starts SendMessageTask, whose callback
 * calls updateChatAdapter to rebuild the list while the fragment is visible. Tapping the load-more
 * row raises mPage and puts the new page ahead of the rows already shown. The handlers share
 * mensagens, mPage and statusNet, and each rebuild calls addLoadMore before a fresh
 * MensagensAdapter is set.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.MensagensAdapter;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Chat;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Message;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.SendMessageTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen between senderId and recipientId. The list is paged from the local message table,
 * and a type-2 entry at index 0 acts as the "load more" row.
 */
public class FragmentMensagens extends Fragment {
    private SharedUtils sharedUtils;
    private MensagensAdapter mensagensAdapter;
    private List<Chat> mensagens;
    private ListView lstMensagens;
    private TextView btnEnviar;
    private EditText edtNova;
    private Parcelable state;
    /**
     * senderId is read from the "UserServerId" preference and recipientId from the "yrecipient"
     * argument. Both feed every getChat, getChatTotalMessages and setAllMessagesRead call.
     */
    private int senderId, recipientId;
    private User user;
    /**
     * Server-reachability flag written by updateStatusNet; it picks the send button's color and
     * whether a tap sends or shows an alert.
     */
    private boolean statusNet = true;
    /**
     * Highest page index loaded so far: the load-more tap raises it and updateChatAdapter reloads
     * every page from it down to 0.
     */
    private int mPage;
    private static final String TAG = "FragmentMensagens";
    /**
     * Stays null when the design table is empty, and then the enabled send button falls back to
     * actionbar_blue.
     */
    private Design design;

    /**
     * Reads ids and the design, fills the list, marks messages read, then wires the input watcher
     * and the load-more tap; everything after the list setup relies on senderId and recipientId
     * being set first.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragement_mensagens, container, false);

        TableDesign tableDesign = new TableDesign(getActivity());
        if(tableDesign.getDesignCount() > 0){
            design = tableDesign.getAllDesign().get(0);
        }


        lstMensagens = (ListView) view.findViewById(R.id.lst_msgs_mensagens);
        sharedUtils = new SharedUtils(getActivity());
        // The admin id preference defaults to "0", and Integer.valueOf throws
        // NumberFormatException if the stored text is not numeric.
        user = new TableUser(getActivity()).getUser(Integer.valueOf(sharedUtils.getStringFromShared("AdminId", "0")));
        senderId = Integer.valueOf(sharedUtils.getStringFromShared("UserServerId", "0"));
        // The fragment needs arguments with a numeric "yrecipient" string; otherwise the parse
        // fails and the view is never built.
        recipientId = Integer.valueOf(getArguments().getString("yrecipient"));



        UtilLog.LOGD(TAG, "   SENDER = " + senderId);
        UtilLog.LOGD(TAG, "RECIPIENT = " + recipientId);
        // Each new view starts at page 0 and treats the server as reachable until updateStatusNet
        // says otherwise.
        statusNet = true;
        mPage = 0;
        TableMessage tableMensagens = new TableMessage(getActivity());

        mensagens = tableMensagens.getChat(senderId, recipientId, mPage);
        // Runs after page 0 is loaded, because it compares the list size with the stored total.
        addLoadMore();
        mensagensAdapter = new MensagensAdapter(mensagens);

        lstMensagens.setAdapter(mensagensAdapter);



        // ao abrir o chat marca as mensagens como lidas
        tableMensagens.setAllMessagesRead(senderId, recipientId);
        // e apos isso atualiza o contador de mensagens do aluno

        if (user.getLevel() == Config.USER_LEVEL_TRAINER || user.getLevel() == Config.USER_LEVEL_MASTERTRAINER) {
            // Only trainer and master-trainer users reach this; the count left after marking is
            // carried on a Trainee holding just the id and the count.
            int unreadMessages = tableMensagens.getTotalUnreadBySender(user.getServerid(),recipientId);
            Trainee t = new Trainee();
            t.setTraineeId(recipientId);
            t.setUnreadMessages(unreadMessages);

            TableTrainee tableTrainee = new TableTrainee(getActivity());
            tableTrainee.updateTraineeMessageUnreadCount(t);
        }

        btnEnviar = (TextView) view.findViewById(R.id.btn_msgs_enviar);
        edtNova = (EditText) view.findViewById(R.id.edt_msgs_nova);

        // Only afterTextChanged does anything; on every edit it either disables the button or
        // installs a new click listener that replaces the last one.
        edtNova.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // "\\s*" also matches the empty string, so text such as "" or "   " counts as
                // blank and disables sending.
                if (edtNova.getText().toString().length() <= 0 ||
                        edtNova.getText().toString().matches("\\s*") ||
                        edtNova.getText().toString().equals("") ||
                        edtNova.getText().toString().trim() == null)  {
                    // When statusNet is false a blank input only turns the text gray, leaving the
                    // enabled state and listener as they were.
                    if (statusNet == true) {
                        btnEnviar.setTextColor(getResources().getColor(R.color.dark_gray));
                        btnEnviar.setOnClickListener(null);
                        btnEnviar.setEnabled(false);
                    }
                    else {
                        btnEnviar.setTextColor(getResources().getColor(R.color.gray));
                    }
                } else { // habilita o botao
                    btnEnviar.setEnabled(true);
                    if (statusNet) {
                        if (design != null) {
                            // Turns a "0x" prefix into "#" so Color.parseColor accepts it, e.g.
                            // "0xFF3366" becomes "#FF3366"; parseColor throws
                            // IllegalArgumentException on a string it cannot read.
                            String navColorHex = design.getNavColor().replace("0x", "#");
                            btnEnviar.setTextColor(Color.parseColor(navColorHex));
                        } else {
                            btnEnviar.setTextColor(getResources().getColor(R.color.actionbar_blue));
                        }
                    } else {
                        btnEnviar.setTextColor(getResources().getColor(R.color.gray));
                    }
                    btnEnviar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Two gates: device connectivity first, then the server flag; each
                            // failure shows its own alert.
                            if (AndroidUtils.isNetworkAvailable(getActivity())) {
                                if (statusNet) { // Se houver conexao com o servidor....
                                    // When the user's local id is not positive the tap does
                                    // nothing at all.
                                    if (user.get_id() > 0) {
                                        if (user != null) {
                                            // monta objeto mensagem para inserir no local
                                            Chat chat = new Chat();
                                            // The row appears before the server answers, with
                                            // empty name and date, until updateChatAdapter reloads
                                            // it from the table.
                                            chat.setType(1);
                                            chat.setContent(edtNova.getText().toString().trim());
                                            chat.setStatus(22);
                                            chat.setSenderName("");
                                            chat.setDateTime("");

                                            // The new row goes at the end; addLoadMore only adds a
                                            // row at index 0 if none is there yet.
                                            mensagens.add(chat);
                                            addLoadMore();
                                            mensagensAdapter = new MensagensAdapter(mensagens);

                                            mensagensAdapter.notifyDataSetChanged();
                                            lstMensagens.setAdapter(mensagensAdapter);

                                            // monta objeto mensagem para enviar no webservice
                                            Message mensagem = new Message();
                                            mensagem.setSender_id(senderId);
                                            mensagem.setRecipient_id(recipientId);
                                            // The text is read again here, so this must stay
                                            // before the input is cleared.
                                            mensagem.setText(edtNova.getText().toString().trim());
                                            mensagem.setCreated(AndroidUtils.getCurrentDate());
                                            mensagem.setRead(1);
                                            mensagem.setStatus(22);
                                            mensagem.setConfirmed(0);

                                            // Clearing fires afterTextChanged with blank text,
                                            // which with statusNet true disables the button and
                                            // removes this listener.
                                            edtNova.setText("");

                                            SendMessageTask task = new SendMessageTask(getActivity(), user, mensagem, new SendMessageTask.SendMessageCallback() {
                                                @Override
                                                public void callback(String result) {
                                                    UtilLog.LOGI(TAG, "Resposta do envio da msg; " + result);

                                                    // The callback can arrive after the fragment is
                                                    // hidden, and updateChatAdapter needs the activity
                                                    // and list view.
                                                    if (isVisible()) {
                                                        updateChatAdapter();
                                                    }
                                                }
                                            });
                                            task.execute();
                                        } else {
                                            Log.e(TAG, "User is null");
                                        }
                                    }
                                } else {
                                    btnEnviar.setTextColor(getResources().getColor(R.color.gray));
                                    AndroidUtils.alertDialog(getActivity(), "Não foi possível conectar com o servidor, verifique a sua conexão com a internet");
                                }
                            } else {
                                AndroidUtils.alertDialog(getActivity(),"Verifique a sua conexão com a internet.");
                            }
                        }
                    });
                }
            }
        });

        lstMensagens.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Only the type-2 row reacts; taps on message rows are ignored.
                if (mensagens.get(i).getType() == 2) {
                    UtilLog.LOGD(TAG,"LOADMORE MESSAGES");

                    List<Chat> somenteMsgs;

                    // salvar backup
                    somenteMsgs = new ArrayList<>(mensagens);
                    UtilLog.LOGD(TAG,"tamanho atual = " + mensagens.size());
                    UtilLog.LOGD(TAG,"tamanho copia = " + somenteMsgs.size());
                    // limpar a lista atual
                    mensagens.clear();

                    // buscar a pagina nova
                    TableMessage chatMsg = new TableMessage(getActivity());
                    mPage = mPage+1;

                    // getChat returns a new list, so the fetched page comes first and the earlier
                    // rows are appended after it; e.g. with mPage 0 shown, a tap loads page 1 and
                    // then re-adds page 0's rows.
                    mensagens = chatMsg.getChat(senderId, recipientId, mPage);

                    // colocar a pagina antiga a partir do backup
                    for (Chat chat : somenteMsgs) {
                        // Load-more rows from the backup are dropped so the merged list gets at
                        // most the one that addLoadMore adds.
                        if (chat.getType() != 2) {
                            // Only type, date, content, status and sender name are copied; any
                            // other Chat field is not carried over.
                            Chat o = new Chat();
                            o.setType(chat.getType());
                            o.setDateTime(chat.getDateTime());
                            o.setContent(chat.getContent());
                            o.setStatus(chat.getStatus());
                            o.setSenderName(chat.getSenderName());

                            mensagens.add(o);
                        }
                    }

                    UtilLog.LOGD(TAG,"tamanho final = " + mensagens.size());

                    // backup da posicao
                    int lastPos = lstMensagens.getLastVisiblePosition();

                    // botao de load more
                    addLoadMore();

                    mensagensAdapter = new MensagensAdapter(mensagens);

                    lstMensagens.setAdapter(mensagensAdapter);
                    lstMensagens.setSelection(lastPos);
                }

            }
        });


        return view;
    }


    /**
     * Recarrega todas as paginas ja carregadas do chat e marca as mensagens como lidas
     */
    public void updateChatAdapter() {

        TableMessage tableMensagens = new TableMessage(getActivity());
        UtilLog.LOGD(TAG,"updateChatAdapter");

        // atualiza a lista
        mensagens.clear();

        List<Chat> backup;

        // Counts down so the highest page comes first, matching the order the load-more tap
        // builds; e.g. mPage 1 gives page 1, then page 0.
        for (int i = mPage; i >= 0; i--) {

            backup = tableMensagens.getChat(senderId, recipientId, i);

            for (Chat chat : backup) {

                // Type-2 rows from the table are skipped for the same reason as in the load-more
                // merge.
                if (chat.getType() != 2) {
                    Chat o = new Chat();
                    o.setType(chat.getType());
                    o.setDateTime(chat.getDateTime());
                    o.setContent(chat.getContent());
                    o.setStatus(chat.getStatus());
                    o.setSenderName(chat.getSenderName());

                    mensagens.add(o);
                }
            }
        }

        addLoadMore();

        mensagensAdapter = new MensagensAdapter(mensagens);

        lstMensagens.setAdapter(mensagensAdapter);

        // Marking again covers messages that arrived since the screen opened, then the trainee's
        // unread count is refreshed as in onCreateView.
        tableMensagens.setAllMessagesRead(senderId, recipientId);

        if (user.getLevel() == Config.USER_LEVEL_TRAINER || user.getLevel() == Config.USER_LEVEL_MASTERTRAINER) {
            int unreadMessages = tableMensagens.getTotalUnreadBySender(user.getServerid(),recipientId);
            Trainee t = new Trainee();
            t.setTraineeId(recipientId);
            t.setUnreadMessages(unreadMessages);

            TableTrainee tableTrainee = new TableTrainee(getActivity());
            tableTrainee.updateTraineeMessageUnreadCount(t);
        }
    }

    /**
     * Only recolors the button and sets statusNet; enabling and the click listener are left to the
     * next text change. It uses actionbar_blue even when a design color is set.
     */
    public void updateStatusNet(boolean status){
        UtilLog.LOGD(TAG,"updateStatusNet: " + status);
        if (status){
            if (edtNova.getText().toString().length() > 0 && !edtNova.getText().toString().matches("\\s*") && !edtNova.getText().toString().equals("") && edtNova.getText().toString().trim() != null) {
                btnEnviar.setTextColor(getResources().getColor(R.color.actionbar_blue));
            } else {
                btnEnviar.setTextColor(getResources().getColor(R.color.gray));
            }
            statusNet = true;
        }else{
            btnEnviar.setTextColor(getResources().getColor(R.color.gray));
            statusNet = false;
        }
    }

    /**
     * Example: 20 rows against 35 stored adds one row, 35 against 35 adds none. On an empty list
     * the size check short-circuits before get(0), so a row is added whenever messages are stored.
     */
    public void addLoadMore() {
        // se ha mais mensagens no banco do que na lista, adiciona o item para carregar mais
        TableMessage table = new TableMessage(getActivity());

        // The size is read before the row is added. A load-more row already in the list stays the
        // only one.
        int totalMsgArray = mensagens.size();
        int totalMsgDatabase = table.getChatTotalMessages(senderId, recipientId);

        UtilLog.LOGD(TAG, "total messagens in array : " + totalMsgArray);
        UtilLog.LOGD(TAG, "total messagens in database : " + totalMsgDatabase);

        if(totalMsgArray < totalMsgDatabase && (totalMsgArray == 0 || mensagens.get(0).getType() != 2)) {
            Chat chat = new Chat();
            chat.setType(2);
            mensagens.add(0,chat);
        }

    }

    /**
     * Only calls the superclass; no chat state is saved or released here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }



}
