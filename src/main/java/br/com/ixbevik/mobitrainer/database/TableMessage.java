/*
 * Keeps chat messages in a local SQLite table and answers the questions the chat needs about them.
 * Rows are added with or without a duplicate check on the server message id. Conversations between
 * two users are read ten at a time, and unread, unconfirmed and latest-date rows are counted or
 * fetched. Read, confirmed, status and date flags are updated either by server message id or by
 * local _id. Each method gets its own database from the DatabaseHandler and closes it before
 * returning. The stored Activity is also used to build TableTrainee and SharedUtils for sender
 * names and for the bulk mark-as-read passes.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.objects.Chat;
import br.com.ixbevik.mobitrainer.objects.Message;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableMessage {

	public static final String TABLE_MESSAGE = "Message";

	private static final String KEY_ID = "_id";
	private static final String KEY_MESSAGEID = "message_id";
	private static final String KEY_SENDER_ID = "sender_id";
	private static final String KEY_RECIPIENT_ID = "recipient_id";
	private static final String KEY_CREATED = "created";
	private static final String KEY_TEXT = "text";
	private static final String KEY_CONFIRMED = "confirmed";
	private static final String KEY_READ = "read";
	private static final String KEY_STATUS = "status";


	//Criando a tabela Message
	public static final String CREATE_TABLE_MESSAGE = "CREATE TABLE " + TABLE_MESSAGE
			+ "("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_MESSAGEID + " INTEGER, "
			+ KEY_SENDER_ID + " INTEGER, "
			+ KEY_RECIPIENT_ID + " INTEGER, "
			+ KEY_CREATED + " TEXT, "
			+ KEY_TEXT + " TEXT, "
			+ KEY_CONFIRMED + " INTEGER, "
			+ KEY_READ + " INTEGER, "
			+ KEY_STATUS + " INTEGER "
			+ ")";

	/**
	 * Kept so getChat and the mark-as-read passes can create TableTrainee and SharedUtils on
	 * demand.
	 */
	private Activity activity;
	private DatabaseHandler dbHandler;

	public TableMessage(Activity activity) {
		this.activity = activity;
		dbHandler = new DatabaseHandler(activity);
	}

	/**
	 * With availableRepeated true, the row is inserted only if no row with the same server message
	 * id exists yet, and its status is forced to 0. With false, it is always inserted with the
	 * message's own status. The return value is the new _id, 0 when a duplicate was skipped, or -1
	 * if the insert fails.
	 */
	public long addMessage(Message message,boolean availableRepeated){

		long id = 0;
		SQLiteDatabase database = dbHandler.getReadable();

		if (availableRepeated){

			String selection = KEY_MESSAGEID + "= ?";
			String[] selectionargs = {String.valueOf(message.getMessageServerid())};
			// Finds existing rows with this server message id; any match at all makes the insert
			// below be skipped.
			Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, null, null);
			// Writes the whole matching cursor to the debug log before the count is checked.
			UtilLog.LOGD("TableMessage", DatabaseUtils.dumpCursorToString(cursor));

			if (cursor.getCount() <= 0){
				ContentValues values = new ContentValues();
				values.put(KEY_MESSAGEID, message.getMessageServerid());
				values.put(KEY_SENDER_ID, message.getSender_id());
				values.put(KEY_RECIPIENT_ID, message.getRecipient_id());
				values.put(KEY_CREATED, message.getCreated());
				values.put(KEY_TEXT, message.getText());
				values.put(KEY_CONFIRMED, message.getConfirmed());
				values.put(KEY_READ, message.getRead());
				values.put(KEY_STATUS, 0);
				id = database.insert(TABLE_MESSAGE, null, values);
				UtilLog.LOGD("TableMessage", "Inseriu MSGID: " + message.getMessageServerid());
			}
			else {
				UtilLog.LOGD("TableMessage", "ja existe MSGID: " + message.getMessageServerid());
			}

			if (cursor != null)
				cursor.close();
		}
		else {
			ContentValues values = new ContentValues();
			values.put(KEY_MESSAGEID, message.getMessageServerid());
			values.put(KEY_SENDER_ID, message.getSender_id());
			values.put(KEY_RECIPIENT_ID, message.getRecipient_id());
			values.put(KEY_CREATED, message.getCreated());
			values.put(KEY_TEXT, message.getText());
			values.put(KEY_CONFIRMED, message.getConfirmed());
			values.put(KEY_READ, message.getRead());
			values.put(KEY_STATUS, message.getStatus());
			id = database.insert(TABLE_MESSAGE, null, values);
		}

		database.close();
		return id;
	}

	/**
	 * Reads the message with this server id; an empty Message when there is none. The local _id is
	 * not copied into the result.
	 */
	public Message getMessage(int messageID) {

		SQLiteDatabase database = dbHandler.getReadable();

		String selection = KEY_MESSAGEID + "= ?";
		String[] selectionargs = {String.valueOf(messageID)};

		// Server message ids are not unique in the schema, so if there are several matches, only
		// the first row returned is read.
		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs, null, null, null, null);

		Message message = new Message();
		if (cursor.moveToFirst()) {
			message.setMessageServerid(cursor.getInt(cursor.getColumnIndex(KEY_MESSAGEID)));
			message.setSender_id(cursor.getInt(cursor.getColumnIndex(KEY_SENDER_ID)));
			message.setRecipient_id(cursor.getInt(cursor.getColumnIndex(KEY_RECIPIENT_ID)));
			message.setCreated(cursor.getString(cursor.getColumnIndex(KEY_CREATED)));
			message.setText(cursor.getString(cursor.getColumnIndex(KEY_TEXT)));
			message.setConfirmed(cursor.getInt(cursor.getColumnIndex(KEY_CONFIRMED)));
			message.setRead(cursor.getInt(cursor.getColumnIndex(KEY_READ)));
			message.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
		}

		if (cursor != null)
			cursor.close();

		database.close();

		return message;
	}

	/**
	 * Returns one page of the conversation between the two users, at most 10 messages, in
	 * oldest-to-newest order. Each Chat has type 1 when myUserID sent it (keeping the stored
	 * status) and type 0 otherwise (status 0, plus a sender name). currentPage counts from 0,
	 * starting at the newest messages.
	 */
	public List<Chat> getChat(int myUserID,int otherUserID,int currentPage) {

		//0 = received
		//1 = sent

		TableTrainee tableTrainee = new TableTrainee(activity);
		// Read to decide, for each received message, whether the sender name is a fixed label or a
		// trainee lookup.
		SharedUtils sharedUtils = new SharedUtils(activity);

		List<Chat> chatMessages = new ArrayList<Chat>();

		SQLiteDatabase database = dbHandler.getReadable();

		// Matches both directions of the conversation; the four ? slots are filled in the order of
		// selectionargs below: me as recipient with the other as sender, then the other way round.
		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_SENDER_ID + "= ?" + ")"
						 + " OR "
						 + "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_SENDER_ID + "= ?" + ")";

		String[] selectionargs = new String[]{String.valueOf(myUserID),String.valueOf(otherUserID),String.valueOf(otherUserID),String.valueOf(myUserID)};

		int limit =  10;
		// For example, currentPage 2 gives offset 20 and strLimit "20,10", which SQLite reads as
		// skip 20 rows and take 10. Together with the DESC order, this yields the 21st to 30th
		// newest messages.
		int offset = currentPage * limit;
		String strLimit = offset + "," + limit;

		// created is a TEXT column, so "newest first" here means the largest string first; this
		// matches time order only if dates are stored in a sortable text form.
		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, KEY_CREATED + " DESC", strLimit);

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {

					Chat chat = new Chat();

					int senderID = cursor.getInt(cursor.getColumnIndex(KEY_SENDER_ID));
					int status = cursor.getInt(cursor.getColumnIndex(KEY_STATUS));
					String created = cursor.getString(cursor.getColumnIndex(KEY_CREATED));

					//Se sou eu quem enviou
					if (myUserID == senderID) {
						chat.setType(1);
						chat.setStatus(status);
					}
					else {//Eu nao enviei
						chat.setType(0);
						chat.setStatus(0);
						//Pode ser um trainee ou o trainer
						if (sharedUtils.getIntFromShared("Level") != Config.USER_LEVEL_MASTERTRAINER && sharedUtils.getIntFromShared("Level") != Config.USER_LEVEL_TRAINER) {
							chat.setSenderName("Personal Trainer");
						}
						else {
							// A separate table lookup is made for each received message on the
							// page, while this query's cursor is still open.
							Trainee trainee = tableTrainee.getTraineeByTraineeId(senderID);
							chat.setSenderName(trainee.getFirstName() + " " + trainee.getLastName());
						}
					}

					chat.setDateTime(AndroidUtils.convertDateUTM(created));

					String text = cursor.getString(cursor.getColumnIndex(KEY_TEXT));
					// Turns each two-character backslash-n sequence in the stored text into a real
					// line break. Example: the stored text a\nb becomes two lines.
					text = text.replaceAll("\\\\n", "\\\n");
					text = text.replaceAll("\"", "\"");
					text = text.replaceAll("\\\"", "\"");
					chat.setContent(text);

					chatMessages.add(chat);
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null)
			cursor.close();

		database.close();

		// The query fetched the page newest first; reversing puts the page in display order, with
		// the oldest message first.
		Collections.reverse(chatMessages);

		return chatMessages;
	}

	/**
	 * Uses the same two-way selection as getChat, so this count is the number of rows getChat can
	 * page through ten at a time.
	 */
	public int getChatTotalMessages(int myUserID,int otherUserID) {

		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_SENDER_ID + "= ?" + ")"
				+ " OR "
				+ "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_SENDER_ID + "= ?" + ")";

		String[] selectionargs = new String[]{String.valueOf(myUserID),String.valueOf(otherUserID),String.valueOf(otherUserID),String.valueOf(myUserID)};

		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, null, null);

		int counterAll = cursor.getCount();

		if (cursor != null)
			cursor.close();

		database.close();

		return counterAll;
	}

	/**
	 * Counts rows addressed to myUserID whose read flag is 0, whatever the sender.
	 */
	public int getTotalUnread(int myUserID) {
		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_READ + "= ?" + ")";

		String[] selectionargs = new String[]{String.valueOf(myUserID),String.valueOf(0)};

		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, null, null);

		int counterAll = cursor.getCount();

		if (cursor != null)
			cursor.close();

		database.close();

		return counterAll;
	}

	/**
	 * Like getTotalUnread, but limited to a single sender.
	 */
	public int getTotalUnreadBySender(int myUserID,int senderID) {
		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_SENDER_ID + "= ?" + " AND " + KEY_READ + "= ?" + ")";

		String[] selectionargs = new String[]{String.valueOf(myUserID),String.valueOf(senderID),String.valueOf(0)};

		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, null, null);

		int counterAll = cursor.getCount();

		if (cursor != null)
			cursor.close();

		database.close();

		return counterAll;
	}

	/**
	 * Returns the created text of the newest message from myID to recipient_id, or "" when none
	 * exists.
	 */
	public String getLastDateMessaSentToUser(int myID,int recipient_id) {

		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_SENDER_ID + "= ?" + ")";
		String[] selectionargs = {String.valueOf(recipient_id),String.valueOf(myID)};

		// The LIMIT is appended to the orderBy string, so the query returns at most one row, and
		// the loop below runs at most once.
		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, KEY_CREATED + " DESC LIMIT 1", null);

		String date = "";
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					date = cursor.getString(cursor.getColumnIndex(KEY_CREATED));
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null)
			cursor.close();

		database.close();

		return date;
	}

	/**
	 * The same as getLastDateMessaSentToUser with the direction reversed: the newest message from
	 * sender_id to myID, or "".
	 */
	public String getLastDateMessaReceivedFromUser(int myID,int sender_id) {

		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_SENDER_ID + "= ?" + ")";
		String[] selectionargs = {String.valueOf(myID),String.valueOf(sender_id)};

		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, KEY_CREATED + " DESC LIMIT 1", null);

		String date = "";
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					date = cursor.getString(cursor.getColumnIndex(KEY_CREATED));
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null)
			cursor.close();

		database.close();

		return date;
	}

	/**
	 * Matches on the server message id, so every local row with that id is updated; the returned
	 * count says how many.
	 */
	public int setMessageGetConfirmed(int messageID,int confirmed) {

		SQLiteDatabase database = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_CONFIRMED, confirmed);

		int updateRowCount = database.update(TABLE_MESSAGE,values,KEY_MESSAGEID + "= ?",new String[]{String.valueOf(messageID)});

		UtilLog.LOGD("TableMessage", "Confirmou local:" + messageID);

		database.close();

		return updateRowCount;
	}

	/**
	 * Matches on the local _id, such as the ids that getMessagesToSend puts into each Message.
	 */
	public int setMessageSentConfirmed(int rowID,int confirmed) {

		SQLiteDatabase database = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_CONFIRMED, confirmed);

		int updateRowCount = database.update(TABLE_MESSAGE,values,KEY_ID + "= ?",new String[]{String.valueOf(rowID)});

		UtilLog.LOGD("TableMessage", "Confirmou local:" + rowID);

		database.close();

		return updateRowCount;
	}

	/**
	 * Replaces the stored created text of one local row, found by _id; this changes where the row
	 * falls in the date-ordered queries.
	 */
	public int updadeMessageDateFromServer(int rowID,String date) {

		SQLiteDatabase database = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_CREATED, date);

		int updateRowCount = database.update(TABLE_MESSAGE,values,KEY_ID + "= ?",new String[]{String.valueOf(rowID)});
		database.close();

		return updateRowCount;
	}

	public int updadeMessageStatus(int rowID,int status) {

		SQLiteDatabase database = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_STATUS, status);

		int updateRowCount = database.update(TABLE_MESSAGE,values,KEY_ID + "= ?",new String[]{String.valueOf(rowID)});
		database.close();

		return updateRowCount;
	}

	/**
	 * Sets the read flag on every row with this server message id and returns the number of rows
	 * changed.
	 */
	public int setMessageRead(int messageID,int read) {

		SQLiteDatabase database = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_READ, read);

		int updateRowCount = database.update(TABLE_MESSAGE,values,KEY_MESSAGEID + "= ?",new String[]{String.valueOf(messageID)});

		database.close();

		return updateRowCount;
	}

	/**
	 * Marks every unread message from otherID to myID as read in one update, and returns the
	 * number of rows changed; 0 when none were unread.
	 */
	public int setAllMessagesRead(int myID,int otherID) {
		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_SENDER_ID + "= ?" + " AND " + KEY_READ + "= ?" + ")";
		String[] selectionargs = new String[]{String.valueOf(myID),String.valueOf(otherID),String.valueOf(0)};

		ContentValues values = new ContentValues();
		values.put(KEY_READ, 1);

		int updateRowCount = database.update(TABLE_MESSAGE,values,selection, selectionargs);

		database.close();

		return updateRowCount;
	}

	public void deleteMessage(Message message){
		SQLiteDatabase database = dbHandler.getWritable();

		database.delete(TABLE_MESSAGE, KEY_MESSAGEID + "= ?", new String[] {String.valueOf(message.getMessageServerid())});

		database.close();
	}

	/**
	 * Runs two deletes, so both messages sent by userID and messages addressed to userID are
	 * removed.
	 */
	public void deleteMessagesFromDeletedUser (int userID) {
		SQLiteDatabase database = dbHandler.getWritable();
		database.delete(TABLE_MESSAGE, KEY_SENDER_ID + "= ?", new String[] {String.valueOf(userID)});
		database.delete(TABLE_MESSAGE, KEY_RECIPIENT_ID + "= ?", new String[] {String.valueOf(userID)});
		database.close();
	}

	public void deleteAllMessages() {
		SQLiteDatabase database = dbHandler.getWritable();
		database.delete(TABLE_MESSAGE, null, null);
		database.close();
	}

	/**
	 * Selects messages from senderID whose confirmed flag is 0. Only _id, text and recipient_id
	 * are filled in, which is enough to send them and then confirm them by _id.
	 */
	public List<Message> getMessagesToSend(String senderID) {

		List<Message> messages = new ArrayList<Message>();

		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_SENDER_ID + "= ?"  + " AND " + KEY_CONFIRMED + "= ?" + ")";
		String[] selectionargs = {senderID, String.valueOf(0)};

		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, null, null);

		if (cursor.getCount() > 0){
			if (cursor.moveToFirst()) {
				do {
					Message message = new Message();
					message.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
					message.setText(cursor.getString(cursor.getColumnIndex(KEY_TEXT)));
					message.setRecipient_id(cursor.getInt(cursor.getColumnIndex(KEY_RECIPIENT_ID)));
					messages.add(message);
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null)
			cursor.close();

		database.close();


		return messages;
	}

	/**
	 * For each unread message addressed to userServerID, marks it read if its sender is not one of
	 * this user's trainees. userServerID must be numeric text, because Integer.valueOf turns it
	 * into the id passed to isMyTrainee.
	 */
	public void setAllOldTraineeMessagesRead(String userServerID) {
		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_READ + "= ?" + ")";
		String[] selectionargs = {userServerID,String.valueOf(0)};

		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, null, null);

		if (cursor.getCount() > 0){
			if (cursor.moveToFirst()) {
				TableTrainee tableTrainee = new TableTrainee(activity);
				do {
					int messageID = cursor.getInt(cursor.getColumnIndex(KEY_MESSAGEID));
					int senderID =  cursor.getInt(cursor.getColumnIndex(KEY_SENDER_ID));

					boolean isMyTrainee = tableTrainee.isMyTrainee(Integer.valueOf(userServerID), senderID);

					UtilLog.LOGD("TableMessage", "Enviou : " + senderID + " eh meu aluno : " + isMyTrainee);

					//Verifica se a pessoa que enviou (o senderID) eh meu aluno
					if (!isMyTrainee) {
						UtilLog.LOGD("TableMessage", "Não eh aluno, marca essa mensagem (" + messageID + ") como lida");
						// setMessageRead opens and closes its own database and matches by server
						// message id, so this updates every row with that message id.
						setMessageRead(messageID, 1);
					}
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null)
			cursor.close();

		database.close();
	}

	/**
	 * Marks as read every unread message addressed to the stored user whose sender is not the
	 * stored trainer id. Both ids come from shared storage, with "0" as the default. Example: with
	 * no trainer id stored, myTrainerID is "0", so unread messages from any non-zero sender are
	 * marked read.
	 */
	public void setAllOldTrainerMessagesRead() {

		SharedUtils sharedUtils = new SharedUtils(activity);
		String userServerID = sharedUtils.getStringFromShared("UserServerId","0");
		String myTrainerID = sharedUtils.getStringFromShared("UserTRainerId","0");

		SQLiteDatabase database = dbHandler.getReadable();

		String selection = "(" + KEY_RECIPIENT_ID + "= ?"  + " AND " + KEY_READ + "= ?" + ")";
		String[] selectionargs = {userServerID, String.valueOf(0)};

		Cursor cursor = database.query(TABLE_MESSAGE, null, selection, selectionargs , null, null, null, null);

		if (cursor.getCount() > 0){
			if (cursor.moveToFirst()) {
				do {
					int messageID = cursor.getInt(cursor.getColumnIndex(KEY_MESSAGEID));
					int senderID =  cursor.getInt(cursor.getColumnIndex(KEY_SENDER_ID));

					UtilLog.LOGD("TableMessage", "Enviou : " + senderID + " eh meu treinador : " + myTrainerID);

					//Verifica se a pessoa que enviou (o senderID) eh meu treinador
					if (!String.valueOf(senderID).equals(myTrainerID)) {
						UtilLog.LOGD("TableMessage", "Não eh meu treinador, marca essa mensagem (" + messageID + ") como lida");
						setMessageRead(messageID, 1);
					}
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null)
			cursor.close();

		database.close();

	}
}
