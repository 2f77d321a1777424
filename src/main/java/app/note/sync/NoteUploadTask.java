/*
 * Uploads one note to the note service on a background thread, then brings the local database in
 * line with the server's reply. doInBackground first checks the network, the account and the
 * per-note status held in NoteStatusManager, and marks the note as uploading. It then hands
 * pending voice and video attachments to their upload managers, uploads inline images, and posts
 * the note's fields as a form. Every exit after the status check leaves a final status, and most
 * exits post a NoteUploadEvent on EventBus. The optional TaskCallback mirrors the AsyncTask
 * lifecycle on the main thread.
 */
package app.note.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.core.mobile.ApiUrls;
import app.client.mobile.attachment.upload.NoteStatusManager;
import app.client.mobile.attachment.upload.VideoUploadManager;
import app.client.mobile.attachment.upload.VoiceUploadManager;
import app.core.mobile.constant.NoteConstants;
import app.core.mobile.picture.ImageCompressor;
import app.core.mobile.picture.ImageUploader;
import app.core.mobile.note.config.NoteCids;
import app.core.mobile.note.store.NoteBookDao;
import app.core.mobile.note.store.NoteStore;
import app.client.mobile.note.event.NoteUploadEvent;
import app.core.mobile.database.NoteImageDao;
import core.log.DebugLogger;
import app.core.support.helper.EditorContentConverter;
import app.core.lib.net.http.ResponseDecoder;
import app.core.net.state.NetworkUtils;
import app.common.file.ImageFileUtils;
import app.common.json.JsonParser;
import app.common.task.TaskListener;
import app.common.tools.BitmapUtils;
import common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传笔记
 * 
 */
public class NoteUploadTask extends AsyncTask<Note, String, TData<String>> {
	/**
	 * Pixel limit for the shorter side of a decoded image, used both to pick the sample size and
	 * to rescale afterwards.
	 */
	public static final int MAX_IMAGE_SIDE = 1920;
	/**
	 * Length limit for the plain content, the attachment string and the files_url JSON; any of
	 * them longer than this ends the run with status 2.
	 */
	public static final int MAX_TEXT_LENGTH = 65535;//笔记最大长度
	public Context mContext;
	public NoteStore noteDbManager;
	public NoteImageDao imageDao;
	public NoteBookDao notebookDbManager;
    /**
     * Optional receiver of lifecycle callbacks; onPostExecute clears it after delivery, so a
     * finished task no longer references it.
     */
    public TaskListener listener;

	/**
	 * Takes the shared DAO singletons. Build the task on a thread with a Looper, because the
	 * handler field is initialised with new Handler() while the object is constructed.
	 */
	public NoteUploadTask(Context context) {
		mContext = context;
		noteDbManager = NoteStore.getInstance(context);
		imageDao = NoteImageDao.getInstance(context);
		notebookDbManager = NoteBookDao.getInstance(context);
	}

	@Override
	public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
	}

	/**
	 * Processes only notes[0]. Every early exit returns null, including failed guards, content
	 * errors and pending attachments; a TData with result 1 or 0 comes back only after the post
	 * has been attempted.
	 */
	@Override
	public TData<String> doInBackground(Note... notes) {
		// The guards up to the status check return null without touching NoteStatusManager and
		// without posting an event.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			return null;
		}
		Note note = notes[0];
		if(note == null){
			return null;
		}
		if (TextUtils.equals(note.getCid(), NoteCids.RESERVED_CID)){
			return null;
		}
		//当前用户为临时用户
		if(AccountManager.getInstance().isGuest()){
			return null;
		}
		//当前未登录
		if(!isLoggedIn()){
			return null;
		}
		boolean hasAtt = false;
		String noteCid = note.getCid();
		//获取笔记的状态
		int currentStatus = NoteStatusManager.getInstance().getStatus(noteCid);
		DebugLogger.log("---CooperateNoteUploadTask----currentStatus=====" + currentStatus);
		// Status 0 is the "uploading" value set just below, so a second task for a note already in
		// progress stops here.
		if(currentStatus == 0){
			return null;
		}
		DebugLogger.log("---CooperateNoteUploadTask----noteCid=====" + noteCid + "---------note.getEditStatus()===" + note.getEditStatus());
		//把笔记的状态置为“正在上传”
		NoteStatusManager.getInstance().setStatus(noteCid, 0);
		//发布笔记状态变化事件
		EventBus.getDefault().post(new NoteUploadEvent(noteCid, 0));
		//编辑器内容处理
		if (note.getEditorData() != null && note.getEditStatus() != 4) {
			if(!TextUtils.isEmpty(note.getEditorData().getContent())) {
				String content = EditorContentConverter.getInstance(mContext).convert(note.getEditorData().getContent());
				if (TextUtils.isEmpty(content)) {
					DebugLogger.log("---CooperateNoteUploadTask----note=====null");
					//设置笔记的状态为“保存出错”
					NoteStatusManager.getInstance().setStatus(noteCid, 2);
					NoteStatusManager.getInstance().setCurrentCid("");
					//发布笔记状态变化事件
					EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
					return null;
				}
				// Replaces the editor content in place, so the rtf_content parameter later sends
				// the converted form.
				note.getEditorData().setContent(content);
			}
		}
		//获取笔记中的附件信息
		ArrayList<Attachment> attList = note.getAttachment();
		//上传笔记的附件内容
		if(attList != null && !attList.isEmpty()){
			// A voice (26) or video (29) attachment with no server object id but a local file is
			// handed to its upload manager, and any such hand-off stops this run before the note
			// itself is posted.
			for (final Attachment att : attList) {
				//筛选语音附件上传
				if(att.getAttachmentType() == 26){
					if(att.getAtt_voice() == null || att.getAtt_voice().getStatus() == 2){
						//没有语音信息，或文件状态为已经上传
						continue;
					}
					if(TextUtils.isEmpty(att.getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(att.getAtt_voice().getLocal_Path())){
						//上传文件
						final UploadAttachment upload = new UploadAttachment();
						upload.setAttachment(att);
						upload.setIsUploaded(0);
						upload.setId(note.getCid());
						upload.setFrom(NoteConstants.FROM_NOTE);
						upload.setAttachmentType(26);
						// Posted to the handler's thread instead of being called from the
						// background thread; upload is final so the runnable can capture it.
						handler.post(new Runnable() {
							@Override
							public void run() {
								//上传语音
								VoiceUploadManager.getInstance(mContext).upload(upload);
							}
						});
						hasAtt = true;
					}else{
						//语音已经上传
						att.getAtt_voice().setLocal_Path(null);
					}
				}else if(att.getAttachmentType() == 29){
					//筛选视频附件上传
					if(att.getAtt_video() == null || att.getAtt_video().getStatus() == 2){
						//没有视频信息，或文件状态为已经上传
						continue;
					}
					if(TextUtils.isEmpty(att.getAtt_video().getObjectId2()) && !TextUtils.isEmpty(att.getAtt_video().getFile_path())){
						//上传文件
						final UploadAttachment upload = new UploadAttachment();
						upload.setAttachment(att);
						upload.setIsUploaded(0);
						upload.setId(note.getCid());
						upload.setFrom(NoteConstants.FROM_NOTE);
						upload.setAttachmentType(29);
						handler.post(new Runnable() {
							@Override
							@RequiresApi(api = 19)
							public void run() {
								//上传视频
								VideoUploadManager.getInstance(mContext).upload(upload);
							}
						});
						hasAtt = true;
					}else{
						//视频已经上传
						att.getAtt_video().setFile_path(null);
					}
				}
			}
		}
		// Sets status 3 and clears the current cid, but posts no event and sends no note request
		// in this run.
		if(hasAtt){
			NoteStatusManager.getInstance().setStatus(noteCid, 3);
			NoteStatusManager.getInstance().setCurrentCid("");
			return null;
		}
		boolean uploadImageSuccess;
		// Rich-editor notes skip inline image upload and are always flagged as uploaded. For other
		// notes the flag records whether uploadNoteImages reported success.
		if(note.getEditorData() != null){
			uploadImageSuccess = true;
			note.setPicture_uploaded(1);
		}else{
			uploadImageSuccess = uploadNoteImages(note);
			DebugLogger.log("---CooperateNoteUploadTask----uploadImageSuccess=====" + uploadImageSuccess);
			note.setPicture_uploaded(uploadImageSuccess ? 1 : 0);
		}
		//根据笔记id获取笔记对象
		Note noteInDB = NoteStore.getInstance(mContext).getNote(note.getCid());
		//通过id判断数据库中是否存在noteCid对应的笔记
		if (noteInDB != null) {
			//编辑状态为4时，使用数据库中笔记的笔记本、置顶和排序信息
			if (noteInDB.getEditStatus() == 4) {
				note.setNotebookCid(noteInDB.getNotebookCid());
				note.setTop(noteInDB.getTop());
				note.setSort(noteInDB.getSort());
			}
		}
		//获取puid
		String puid = AccountManager.getInstance().getAccount().getPuid();
		//获取笔记所属笔记本的id
		String notebookCid = note.getNotebookCid();
		//获取笔记的标题
		String title = note.getTitle();
		//获取笔记的内容
		String content = note.getContent();
		// 笔记置顶信息
		int top = note.getTop();
		// 编辑笔记的图片
		ContentItems contentItems = new ContentItems(mContext);
		contentItems.setContentText(note.getContent());
		List<NoteImage> imgList = contentItems.getNoteImages();
		//组装笔记服务的url地址
		String url = ApiUrls.getNoteUploadUrl(noteCid);
		//存储组装笔记服务的url地址所需要的参数
		Map<String, String> params = new HashMap<String, String>();
		//组装url的参数
		if (!StringUtils.isEmpty(puid)) {
			params.put("puid", puid);
		}
		params.put("version", note.getVersion() + "");
		//组装url的参数
		if (!StringUtils.isEmpty(notebookCid)) {
			params.put("notebookCid", notebookCid);
		}else{
			params.put("notebookCid", "0");
		}
		//组装url的参数
		if (!StringUtils.isEmpty(title)) {
			params.put("title", title);
		}else{
			params.put("title", "");
		}
		//组装url的参数
		if (!StringUtils.isEmpty(content)) {
			// A content longer than 65535 characters ends the run with status 2 before any request
			// is sent.
			if (content.length() > MAX_TEXT_LENGTH) {
				//字数超过限制，设置笔记的状态为“保存出错”
				NoteStatusManager.getInstance().setStatus(noteCid, 2);
				NoteStatusManager.getInstance().setCurrentCid("");
				//发布笔记状态变化事件
				EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
				return null;
			}
			params.put("content", content);
		}else{
			params.put("content", "");
		}
		//独立编辑器相关的数据
		if(note.getEditorData() != null){
			EditorData editorData = note.getEditorData();
			//组装url的参数
			if(!TextUtils.isEmpty(editorData.getDescribe())){
				params.put("describes", editorData.getDescribe());
			}else{
				params.put("describes", "");
			}
			if(!TextUtils.isEmpty(editorData.getContent())){
				DebugLogger.log("---CooperateNoteUploadTask----editorData.getContent()=====" + editorData.getContent());
				params.put("rtf_content", editorData.getContent());
			}else{
				params.put("rtf_content", "");
			}
		}
		//组装url的参数
		if (note.getAttachments() != null) {
			if (note.getAttachments().length() > MAX_TEXT_LENGTH) {
				//文字超过65535则置为保存出错
				NoteStatusManager.getInstance().setStatus(noteCid, 2);
				NoteStatusManager.getInstance().setCurrentCid("");
				//发布笔记状态变化事件
				EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
				return null;
			}
			params.put("attachment", note.getAttachments());
		}else{
			params.put("attachment", "");
		}
		//组装url的参数
		params.put("top", top + "");
		//组装url的参数
		params.put("category", note.getCategory() + "");
		//组装url的参数
		params.put("sort", note.getSort() + "");
		params.put("isRtf", note.getIsRtf() + "");
		// For edit status 4 the action sent is always 2, whatever the note's own action is.
		if (note.getEditStatus() == 4) {
			//编辑状态为4时，action固定传2
			params.put("action", "2");
		}else{
			params.put("action", note.getAction() + "");
		}
		//组装url的参数
		params.put("resourcesType", note.getResourcesType() + "");
		//组装url的参数
		params.put("resourcesId", note.getResourcesId());
		//组装url的参数
		params.put("extension", note.getExtension());
		//组装url的参数
		if (!StringUtils.isEmpty(note.getTag())) {
			params.put("tag", note.getTag());
		}else{
			params.put("tag", "");
		}
		//组装url的参数
		params.put("delete", note.getEditStatus() == 2 ? "1" : "0");
		
		// isFailed sets the TData result, while status sets the NoteStatusManager outcome and the
		// event. status stays 2 unless the server returns result 1.
		boolean isFailed = false;
		String errorMessage = null;
		//默认状态是保存出错
		int status = 2;
		try {
			//组装files_url
			List<NoteImage> noteImageList = new ArrayList<NoteImage>();
			// Maps each image code to its URL for images that have one, e.g. codes a and b give
			// {"a":url1,"b":url2}. If no image has a URL, the string is "{}", which is not empty,
			// so files_url is sent as "{}".
			if(null != imgList && imgList.size() > 0){
				JSONObject jsFilesUrl = new JSONObject();
				for(NoteImage noteImage : imgList){
					if(TextUtils.isEmpty(noteImage.getImgUrl())){
						noteImageList.add(noteImage);
					}else{
						jsFilesUrl.put(noteImage.getCode(), noteImage.getImgUrl());
					}
				}
				if(!TextUtils.isEmpty(jsFilesUrl.toString())){
					if(jsFilesUrl.toString().length() > MAX_TEXT_LENGTH){
						//文字超过65535则置为保存出错
						NoteStatusManager.getInstance().setStatus(noteCid, 2);
						NoteStatusManager.getInstance().setCurrentCid("");
						//发布笔记状态变化事件
						EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
						return null;
					}
					params.put("files_url", jsFilesUrl.toString());
				}
			}else{
				params.put("files_url", "");
			}

			// 提交笔记
			String result = ResponseDecoder.post(url, params);
			if(!TextUtils.isEmpty(result)){
				JSONObject resultObj = new JSONObject(result);
				// result为1表示成功
				int resultCode = resultObj.optInt("result", 0);
				if (resultCode == 1) {
					status = 1;
					JSONObject data = resultObj.optJSONObject("data");
					// An empty action means the server took the note as sent. The returned version
					// and update time are stored, action and isNormalSave are reset, returned
					// image records are cached, and the row is updated only if it already exists.
					String action = data.optString("action");
					if (TextUtils.isEmpty(action)) {
						int version = data.optInt("version");
						long updateTime = data.optLong("updateTime");
						note.setVersion(version);// 更新本地版本号
						note.setUpdateTime(updateTime);
						note.setAction(0);// 更新成功后把action置为0
						note.setIsNormalSave(0);
						JSONArray jImgs = data.optJSONArray("imgs");
						cacheImagesFromJson(jImgs);
						if (noteDbManager.exist(noteCid)) {
							noteDbManager.updateNote(note);
						}
					} else if ("update".equals(action)) {
						String noteJSON = data.optString("note");
						Note noteFromServer = JsonParser.getInstance().fromJson(noteJSON, Note.class);
						if (noteFromServer != null && !TextUtils.isEmpty(noteFromServer.getCid())) {
							noteFromServer.setPicture_uploaded(note.getPicture_uploaded());
							updateLocalNote(noteFromServer);// 同步成功并入库
						}
					} else if ("delete".equals(action)) {
						// 删除本地笔记
						if (noteDbManager.exist(noteCid)) {
							noteDbManager.deleteNote(note);
						}
					} else if ("check".equals(action)) {
						// 检查本地笔记本是否存在
						if (noteDbManager.exist(noteCid)) {
							String localNotebookid = note.getNotebookCid();
							if (!notebookDbManager.exist(localNotebookid)) {
								noteDbManager.deleteNote(note);
							}
						}
					}
				} else {
					status = 2;
					isFailed = true;
					errorMessage = resultObj.optString("errorMsg");
				}
			} else {
				if (TextUtils.isEmpty(result)) {
					// 设置笔记的状态为“保存出错”
					NoteStatusManager.getInstance().setStatus(noteCid, 2);
					NoteStatusManager.getInstance().setCurrentCid("");
					//发布笔记状态变化事件
					EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isFailed = true;
		}

		TData<String> data = new TData<>();
		if (!isFailed) {
			data.setResult(1);
		} else {
			data.setResult(0);
			data.setErrorMsg(errorMessage);
		}
		// Success removes the note's entry from NoteStatusManager rather than storing 1; the event
		// still carries 1.
		if (status == 1) {
			NoteStatusManager.getInstance().remove(noteCid);
		} else {
			NoteStatusManager.getInstance().setStatus(noteCid, 2);
			NoteStatusManager.getInstance().setCurrentCid("");
		}
		//发布笔记状态变化事件
		EventBus.getDefault().post(new NoteUploadEvent(noteCid, status));
		return data;
	}

	/**
	 * Caches the server note's images before the update; a note that is not yet in the database is
	 * not inserted.
	 */
	private void updateLocalNote(Note note) {
		if (note == null) {
			return;
		}
		cacheNoteImages(note);
		if (noteDbManager.exist(note.getCid())) {
			noteDbManager.updateNote(note);
		}
	}


	/**
	 * Uploads, one at a time, each content image that has no URL but has a local path. A
	 * non-original image over 200 KB (204800 bytes) is compressed first, and its local path is
	 * pointed at the copy. An empty compression path, a missing compressed file, a missing source
	 * file, an empty object id or an exception returns false.
	 */
	private boolean uploadNoteImages(Note note) {
		boolean isUploadImageSuccess = true;
		ContentItems contentItems = new ContentItems(mContext);
		contentItems.setContentText(note.getContent());
		List<NoteImage> imageList = contentItems.getNoteImages();
		if(imageList.isEmpty()){
			return isUploadImageSuccess;
		}
		List<NoteImage> pendingImages = new ArrayList<NoteImage>();
		if(null != imageList && imageList.size()>0){
			for(NoteImage image : imageList){
				if(TextUtils.isEmpty(image.getImgUrl())){
					pendingImages.add(image);
				}
			}
		}
		if(pendingImages.isEmpty()){
			return isUploadImageSuccess;
		}
		// Drains the list from the front: continue goes on to the next image, and falling through
		// to the end of the block records a failure.
		while (pendingImages.size() > 0) {
			NoteImage ni = pendingImages.get(0);
			pendingImages.remove(0);
			// 有本地图片直接上传
			if (!TextUtils.isEmpty(ni.getLocalPath())) {
				DebugLogger.log("---NoteUploadTask----uploadNoteImage---------uploadNoteImage=====" + ni.getLocalPath());
				try {
					File file = new File(ni.getLocalPath());
					if (file.exists()) {
						if (!ni.isUploadOriginal()) {
							long len = file.length();
							if (len > 200 * 1024) {
								// 质量压缩保存本地，返回路径
							    String zipPath = ImageCompressor.compress(ni.getLocalPath());
								if (!TextUtils.isEmpty(zipPath)) {
									file = new File(zipPath);
									if (!file.exists()) {
										DebugLogger.log("---NoteUploadTask----uploadNoteImage---------!file.exists()");
										isUploadImageSuccess = false;
										continue;
									} else {
										ni.setLocalPath(zipPath);
									}
								} else {
									isUploadImageSuccess = false;
									continue;
								}
							}
						}
						DebugLogger.log("---NoteUploadTask----uploadNoteImage---------file=====" + file.getPath());
						// The uploader gets the NoteImage, whose local path may now be the
						// compressed copy, not the File built here.
						String objectId = ImageUploader.upload(mContext, ni);
						if(!TextUtils.isEmpty(objectId)) {
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				isUploadImageSuccess = false;
			}
		}
		return isUploadImageSuccess;
	}

	/**
	 * Wraps text as a UTF-8 multipart part; returns null if the charset is rejected.
	 */
	private ContentBody toUtf8Body(String text) {
		StringBody body = null;
		try {
			body = new StringBody(text, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Forwards only the first value, and nothing once the task has been cancelled.
	 */
	@Override
	public void onProgressUpdate(String... values) {
		if(isCancelled()){
			return;
		}
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
	}

	@Override
	public void onPostExecute(TData<String> result) {
		super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
	}

	public void setListener(TaskListener listener) {
        this.listener = listener;
    }

	/**
	 * 是否已登录（非游客）
	 */
	private boolean isLoggedIn() {
		String uid = AccountManager.getInstance().getAccount().getUid();
		boolean loggedIn = !TextUtils.isEmpty(uid) && !"guest".equals(uid);
		return loggedIn;
	}

	/**
	 * Turns the EXIF orientation tag into degrees, e.g. ORIENTATION_ROTATE_90 gives 90. Other
	 * orientations, paths that are not files and read errors give 0.
	 */
	public static int getExifRotation(String img) {
		int rotationInDegrees = 0;
		try {
			File file = new File(img);
			if (file.isFile() && file.exists()) {
				ExifInterface exifInterface = new ExifInterface(img);
				int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (rotation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotationInDegrees = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotationInDegrees = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotationInDegrees = 270;
						break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotationInDegrees;
	}

	public static Context getContext(NoteUploadTask noteUploadTask) {
		return noteUploadTask.mContext;
	}

	/**
	 * Caches each image listed on the note through cacheNoteImage; a null list is ignored.
	 */
	public void cacheNoteImages(Note note) {
		if (note == null) {
			return;
		}
		List<NoteImage> imageList = note.getImgs();
		if(null != imageList){
			for(NoteImage noteImage : imageList){
				cacheNoteImage(noteImage);
			}
		}
	}

	/**
	 * Parses each element of the server's imgs array into a NoteImage and caches it; a null or
	 * empty array does nothing.
	 */
	private void cacheImagesFromJson(JSONArray jImgArrays) {
		if (jImgArrays != null && jImgArrays.length() != 0) {
			for (int index = 0; index < jImgArrays.length(); index++) {
				JSONObject img = jImgArrays.optJSONObject(index);
				NoteImage noteImage = JsonParser.getInstance().fromJson(img.toString(), NoteImage.class);
				cacheNoteImage(noteImage);
			}
		}
	}

	/**
	 * Keeps the image table, keyed by code, in step with server URLs; images without a code are
	 * ignored. If the stored row has a different URL, the new record takes the stored local path
	 * and is saved; if the URL matches, the stored row is used. When that local path is an
	 * existing file, nothing more happens. Otherwise the local path is set to the cache path
	 * derived from the URL and the record is saved.
	 */
	private void cacheNoteImage(NoteImage noteImage) {
		if (noteImage == null) {
			return;
		}
		if (TextUtils.isEmpty(noteImage.getCode())) {
			return;
		}
		NoteImage image = imageDao.getByCode(noteImage.getCode());
		if (image != null) {
			if (!TextUtils.equals(noteImage.getImgUrl(), image.getImgUrl())) {
				noteImage.setLocalPath(image.getLocalPath());
				imageDao.save(noteImage);
			} else {
				noteImage = image;
			}
			String filePath = noteImage.getLocalPath();
			if (!TextUtils.isEmpty(filePath) && new File(filePath).isFile()) {
				return;
			}
		}

		String filePath = ImageFileUtils.getCachePath(noteImage.getImgUrl());
		noteImage.setLocalPath(filePath);
		File file = new File(filePath);
		imageDao.save(noteImage);
		if (file.isFile()) {
		}
	}

	/**
	 * Builds an in-memory multipart part from an image file: sampled decode, scaling so the
	 * shorter side is at most 1920, rotation by EXIF orientation, then compression. An
	 * OutOfMemoryError while decoding, or a null bitmap, gives null.
	 */
	private ContentBody createImageBody(String filename, String path) {
		Bitmap bitmap;
		try {
			bitmap = decodeSampledBitmap(path);
		} catch (OutOfMemoryError e) {
			DebugLogger.log("TopicUploadTask", "out of memory");
			System.gc();
			return null;
		}

		bitmap = scaleBitmap(bitmap);
		if (bitmap == null) {
			return null;
		}

		int rotationInDegrees = getExifRotation(path);
		if (rotationInDegrees > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationInDegrees);
			// createBitmap with a matrix returns a new bitmap, so the source is recycled right
			// after the copy.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = rotatedBitmap;
		}

		// The compressed bytes are copied into the body before the bitmap is recycled, so
		// recycling does not affect the part.
		ByteArrayOutputStream bos = compressBitmap(bitmap, path);
		ContentBody cb = new ByteArrayBody(bos.toByteArray(), filename);

		bitmap.recycle();
		try {
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.gc();
		return cb;
	}

	/**
	 * PNG stays PNG, and every other type, including an unknown one, is written as JPEG at quality
	 * 80.
	 */
	private ByteArrayOutputStream compressBitmap(Bitmap bitmap, String path) {
		String ext = getImageExtension(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (TextUtils.equals(ext, "png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
		} else if (TextUtils.equals(ext, "jpeg")) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		}
		return baos;
	}

	/**
	 * Decodes only the header to read the MIME type and drops the "image/" prefix, e.g. image/png
	 * gives png; a file that cannot be decoded gives an empty string.
	 */
	private String getImageExtension(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		String mimeType = opts.outMimeType;
		String type = "";
		if (TextUtils.isEmpty(mimeType)) {
			return type;
		}
		type = mimeType.substring("image/".length(), mimeType.length());
		return type;
	}

	/**
	 * Scales along the shorter side when it exceeds 1920, e.g. 4000 wide by 3000 high is scaled to
	 * height 1920. A bitmap whose shorter side is 1920 or less is returned unchanged.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		int bitmapw = bitmap.getWidth();
		int bitmaph = bitmap.getHeight();
		int bitmapWH = bitmaph < bitmapw ? bitmaph : bitmapw;
		if (bitmapWH > MAX_IMAGE_SIDE) {
			if (bitmaph < bitmapw) {
				bitmap = BitmapUtils.scaleToHeight(bitmap, MAX_IMAGE_SIDE);
			} else {
				bitmap = BitmapUtils.scaleToWidth(bitmap, MAX_IMAGE_SIDE);
			}
		}
		return bitmap;
	}


	/**
	 * The first pass reads only the bounds. The sample size is the shorter side divided by 1920
	 * with integer division, so it reduces only coarsely: 3000 px gives 1 (no reduction) and 4000
	 * px gives 2, leaving scaleBitmap to reach the exact limit.
	 */
	public Bitmap decodeSampledBitmap(String pathName) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = Boolean.TRUE;
		BitmapFactory.decodeFile(pathName, opts);

		int bitmapw = opts.outWidth;
		int bitmaph = opts.outHeight;
		int bitmapWH = bitmaph < bitmapw ? bitmaph : bitmapw;

		int inSampleSize = 1;
		if (bitmapWH > MAX_IMAGE_SIDE) {
			if (bitmaph < bitmapw) {
				inSampleSize = bitmaph / MAX_IMAGE_SIDE;
			} else {
				inSampleSize = bitmapw / MAX_IMAGE_SIDE;
			}
		}
		opts.inJustDecodeBounds = Boolean.FALSE;
		opts.inSampleSize = inSampleSize;
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		return BitmapFactory.decodeFile(pathName, opts);
	}


	/**
	 * Bound to the Looper of the thread that builds the task; doInBackground posts voice and video
	 * uploads to it.
	 */
	public Handler handler = new Handler();
}
