/*
 * Encrypts and decrypts message content with the JCE DES cipher, carrying ciphertext as Base64,
 * and builds or checks message digests. The instance encrypt turns a ServiceMessage's String or
 * byte[] content into bytes, encrypts them through the static encrypt and renders the Base64
 * result as text. The MD5 path gathers body and/or attachment files, chosen by the digestType
 * setting read through ParameterHelper, into one SequenceInputStream, hashes it, and stores or
 * compares the Base64 digest on the message. The SM3 path hashes only the body and keeps its
 * result string in the same digest field. Most failures are logged and turned into a null or false
 * result instead of being thrown.
 */
package com.torlarel.util;

import com.datech.jce.provider.ecc.SM3Digest_soft;
import com.torlarel.model.ServiceMessage;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Encrypt, decrypt or the other processing for message
 *
 */
public class SecurityHelper {
	
	private static Log log = LogFactory.getLog(SecurityHelper.class);
	
	/**
	 * Transformation name passed to Cipher.getInstance by both encrypt and decrypt, so both
	 * directions get the provider's same default mode and padding.
	 */
	public static final String ALGORITHM_DES  = "DES";

	/**
	 * Encrypt message content
	 * @param serviceMessage
	 * @param passwordKey
	 * @param charSet
	 * @return
	 */
	public String encrypt(ServiceMessage serviceMessage, SecretKey passwordKey, String charSet) {
		// Null content encrypts to an empty string, not to null.
		Object contentObject = serviceMessage.getContent();
		if (contentObject == null) {
			return "";
		}
		byte  content[]    = null;
			if (contentObject instanceof String) {
					content = getBytes((String)contentObject, charSet);
			} else if (contentObject instanceof byte[]) {
				content = (byte[])contentObject;
			} else {
				log.warn("Message content is not byte[] or string!");
			}

		// When content was neither String nor byte[], content is still null here; a failure inside
		// the cipher makes encrypt return null, which toString then passes on as null.
		byte[] contentByte = SecurityHelper.encrypt(passwordKey, content);
		// The ciphertext is already Base64, so this only turns those bytes into text with charSet,
		// or with the platform default when charSet is empty.
		return toString(contentByte, charSet);
	}
	
	
    /**
     * Decrypt the Base64 encoded buffer specified
     * 
     */
	public static byte[] decrypt(SecretKey key, byte[] input) {
		// Input must be the Base64 text that encrypt produces; it is decoded before the cipher
		// sees it, so raw ciphertext is not accepted as it stands.
		input = Base64.decodeBase64(input);
		
		
		// Any exception, such as a wrong key or bad padding, is logged and reported as a null
		// return.
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			SecureRandom random = new SecureRandom();
			cipher.init(Cipher.DECRYPT_MODE, key, random);
			return cipher.doFinal(input);
		}
		catch(Exception ex) {
			log.error("ERROR --Decrypt failed!"+ex);
		}
		
		return null;
	}

	/**
	 * Encrypt the buffer specified and return it Base64 encoded
	 * 
	 */
	public static byte[] encrypt(SecretKey key, byte[] input) {
		try{
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);   
			SecureRandom random = new SecureRandom();
			cipher.init(Cipher.ENCRYPT_MODE, key, random);
			// Returns the Base64 encoding of the ciphertext, not the raw bytes; for example a
			// 16-byte ciphertext becomes 24 Base64 bytes.
			return Base64.encodeBase64(cipher.doFinal(input));
		}catch(Exception e){
			log.error("Encrypt failed!",e);
		}
		
		return null;
	}


	/**
	 * \r\n Get digest context from message
	 * \r\n Create sequence input stream
	 * \r\n Support content, attachment, content+attachgment
	 *  
	 */
	public static Object getDigestContent(Object body, String[] attachments, String charset) {
		
		// Streams are read back-to-back in the order they are added, so in mode 3 the body is
		// hashed before the attachments.
		Vector<InputStream> inputs = new Vector<InputStream>();
		
		//content
		if("1".equals(ParameterHelper.getPropVaule("digestType"))) {
			
			// digestType 1 covers only the body; a null or unsupported body adds nothing.
			if(body!= null) {
				if(body instanceof byte[]) {
					inputs.add(new ByteArrayInputStream((byte[])body));
				}
				else if(body instanceof String){
					inputs.add(new ByteArrayInputStream(getBytes((String)body, charset)));
				}
				else {
					log.warn("Message content is not byte[] or string!");
				}
				
			}
			else {
				log.warn("Message content is null!");
			}

		}
		//attachment
		else if("2".equals(ParameterHelper.getPropVaule("digestType"))) {
			
			// digestType 2 covers only attachment files under the localFileDir setting; a file
			// that cannot be opened is logged and skipped, so the digest then covers only the
			// files that opened.
			if(!ArrayUtils.isEmpty(attachments)) {
				String localFileDir = ParameterHelper.getPropVaule("localFileDir");
				
				for(String fileName : attachments) {
					try {
						// getPath plus getName rebuilds the name without its prefix so concat
						// joins it under localFileDir; for example "/a/b.txt" gives "a/b.txt", and
						// with a localFileDir of "/data" the result is "/data/a/b.txt".
						String wrapAttachment =  FilenameUtils.getPath(fileName) + FilenameUtils.getName(fileName);
						
						//full path of the attachment
						String localFileName = FilenameUtils.concat(localFileDir, wrapAttachment);
						log.info("The path of attachment to digest:" + localFileName);
						// The returned SequenceInputStream owns these file streams, and closing it
						// closes them.
						inputs.add(new FileInputStream(localFileName));
						
					} catch (FileNotFoundException e) {
						log.error(e);
					}
				}
			}
			else {
				log.warn("Attachments is null!");
			}
			
		}
		//content + attachment
		else if("3".equals(ParameterHelper.getPropVaule("digestType"))) {
			// digestType 3 adds the body stream first and then the attachment streams, with the
			// same per-part rules as modes 1 and 2.
			if(body!= null) {
				if(body instanceof byte[]) {
					inputs.add(new ByteArrayInputStream((byte[])body));
				}
				else if(body instanceof String){
					inputs.add(new ByteArrayInputStream(getBytes((String)body, charset)));
				}
				else {
					log.warn("Message content is not byte[] or string!");
				}
				
			}
			else {
				log.warn("Message content is null!");
			}

			
			if(!ArrayUtils.isEmpty(attachments)) {
				String localFileDir = ParameterHelper.getPropVaule("localFileDir");
				for(String fileName : attachments) {
					try {
						String wrapAttachment =  FilenameUtils.getPath(fileName) + FilenameUtils.getName(fileName);
						
						//full path of the attachment
						String localFileName = FilenameUtils.concat(localFileDir, wrapAttachment);
						log.info("The path of attachment to digest:" + localFileName);
						inputs.add(new FileInputStream(localFileName));

					} catch (FileNotFoundException e) {
						log.error(e);
					}
				}
			}	
			else {
				log.warn("Attachments is null!");
			}			

		}
		
		// Reached for an unknown digestType, a null or unsupported body, or no openable
		// attachments; callers then have nothing to hash.
		if(inputs.isEmpty()) {
			log.debug("No digest context!");
			return null;
		}
		
		// Despite the Object return type, the result is either this unread SequenceInputStream or
		// null, and the caller must consume and close it.
		return new SequenceInputStream(inputs.elements());
	}
	
	/**
	 *  \r\n Convert byte[] to String with the charset specified
	 *  \r\n Used for string covert in encryption and signature
	 * @param value
	 * @param charset
	 * @return
	 */
	private String toString(byte[] value, String charset) {
		if(value==null) {
			return null;
		}
		
		// An empty charset falls back to the platform default encoding; an unknown charset is
		// logged and gives null.
		if(StringUtils.isEmpty(charset)) {
			return new String(value);
		}
		
		try {
			return new String(value, charset);
		} catch (Exception e) {
			log.error("To String failed! charset:"+charset, e);
		} 
		
		return null;
	}
	
	/**
	 * \r\n Convert String to byte[] with the charset specified
	 *  
	 * @param value
	 * @param charset
	 * @return
	 */
	private static byte[] getBytes(String value, String charset) {
		if(value==null) {
			return null;
		}

		// An empty charset uses the platform default encoding; an unsupported one is logged and
		// yields null.
		if(StringUtils.isEmpty(charset)) {
			return value.getBytes();
		}

		try {
			return value.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			log.error("Get bytes failed! charset:"+charset, e);
		}

		return null;
	}
	
	/**
	 * DIgest content by MD5
	 * 
	 * @param message
	 * @param charSet
	 */
	@Deprecated
	public static void genDigest(ServiceMessage message, String charSet) {
		
		byte[] digest = null;
		
		// When getDigestContent yields null, neither branch runs, digest stays null and the stored
		// digest ends up cleared.
		Object digestContent = getDigestContent(message.getContent(), message.getAttachments(), charSet);
		
		if(digestContent instanceof byte[]) {
			digest = genDigest((byte[])digestContent);	
		}
		else if(digestContent instanceof SequenceInputStream) {
			InputStream inputStream = (InputStream)digestContent;
			// DigestUtils.md5 reads the whole stream before it is closed here, and closing it also
			// closes the attachment files.
			digest = genDigest(inputStream );
			try {
				if(inputStream!=null) {
					inputStream.close();
				}
			} catch (IOException e) {
				log.error("Close InputStream error", e);
			}
			
		}
		
		//Clear the digest data at 1st 
		message.setBase64Digest(null);
		
		//If no digest data then don't base 64 encode it, because it will return ""
		if(digest!=null && !ArrayUtils.isEmpty(digest)) {
			message.setBase64Digest(Base64.encodeBase64String(digest));
		}
	}
	
	/**\r\n
	 * Create digest using MD5
	 * 
	 * @param input
	 * @return
	 */
	@Deprecated
	public static byte[] genDigest(byte[] input) {
		
		try {
			return DigestUtils.md5(input);
		} 
		catch(Exception e) {
			log.error("Create MD5 failed",e);
		}
		
		return null;
	}
	
	/**
	 * Get MD5 result
	 * 
	 * @param input
	 * @return
	 */
	@Deprecated
	public static byte[] genDigest(InputStream input) {
		try {
			return DigestUtils.md5(input);
		} 
		catch(Exception e) {
			log.error("Create MD5 failed",e);
		}
		
		return null;
	}
	
	/**
	 * Check content digest
	 * 
	 * @param message
	 * @param charSet
	 * @return false when the digest does not match
	 */
	@Deprecated
	public static boolean checkDigest(ServiceMessage message, String charSet) {
		
		Object digestContent = getDigestContent(message.getContent(), message.getAttachments(), charSet);
		
		// The stored digest is Base64 text; decoding gives back the raw MD5 bytes for comparison.
		byte[] digest = Base64.decodeBase64(message.getBase64Digest());
		// Starts true, so a message with nothing to digest passes whatever digest it carries.
		boolean checked = true;
		
		if(digestContent instanceof byte[]) {
			checked = checkDigest((byte[])digestContent, digest);	
		}
		else if(digestContent instanceof SequenceInputStream) {
			InputStream inputStream = (InputStream)digestContent;
			checked = SecurityHelper.checkDigest(inputStream, digest);
			try {
				if(inputStream!=null) {
					inputStream.close();
				}
			} catch (IOException e) {
				log.error("Close InputStream error", e);
			}
			
		}
		return checked;
	}

	/**
	 * Check digest
	 * 
	 * @param input
	 * @param digest
	 * @return false when the digest does not match
	 */
	@Deprecated
	public static boolean checkDigest(byte[] input, byte[] digest) {
		
		// Null values become empty arrays, so an empty body with no stored digest counts as a
		// match.
		if(input==null) {
			input = new byte[0];
		}
		
		if(digest==null) {
			digest = new byte[0];
		}
		
		if(input.length==0 && digest.length==0) {
			return true;
		}
		
		// The MD5 of the input is 16 bytes, so a stored digest of any other length fails the
		// comparison.
		byte[] checker = SecurityHelper.genDigest(input);
		
		if(!Arrays.equals(checker, digest)) {
			log.error("Check digest failed");
			return false;
		}
		return true;
	}
	  
	/**
	 * Check digest
	 * 
	 * @param input
	 * @param digest
	 * @return false when the digest does not match
	 */
	@Deprecated
	public static boolean checkDigest(InputStream input, byte[] digest) {
			
		// There is no empty-input shortcut here; the computed value is 16 bytes or null, so an
		// absent stored digest never matches.
		if(digest==null) {
			digest = new byte[0];
		}
		
		byte[] checker = SecurityHelper.genDigest(input);
		
		if(!Arrays.equals(checker, digest)) {
			log.error("完整性校验失败!");
			return false;
		}
		return true;
	}
	
	/************************************国密*************************************************************/
	
	/**
	 * Soft digest content by SM3
	 * 
	 * @param message
	 * @param charSet
	 */
	public static void genSoftDigest(ServiceMessage message, String charSet) {
		// Replaces any earlier digest on the message with the SM3 string, in the same field the
		// MD5 path uses.
		message.setBase64Digest(getSoftDigestCode(message,charSet));
		}
	/*
	 * 计算消息摘要值
	 */
	public static String getSoftDigestCode(ServiceMessage message, String charSet){
		Object body = message.getContent();
		//用于摘要计算
		SM3Digest_soft sm3=new SM3Digest_soft();
		
		//only the message content is digested
		if(!"1".equals(ParameterHelper.getPropVaule("digestType"))){
			// A digestType other than 1 only logs this warning; attachments are still left out and
			// only the body is hashed.
			log.warn("Not Support Digest For File Attacment!!");
		}
		
		processSoftDigestMessageContext(sm3, body, charSet);
		// The String built from this buffer uses the platform default charset, and checkSoftDigest
		// compares the stored digest against that same String form.
		byte[] md=new byte[44];
		sm3.doFinal(md, 0);
		return new String(md);
	}
	
	
	/*
	 * 摘要消息处理（body）
	 */
	private static void processSoftDigestMessageContext(SM3Digest_soft sm3, Object body,String charSet){
		// A null or unsupported body leaves input null, so update is skipped and the digest covers
		// no data.
		byte[] input=null;
		if(body!= null) {
			  if(body instanceof byte[]) {
				  input=(byte[])body;
			} else if(body instanceof String){
				try {
					// Unlike getBytes, there is no fallback to the platform default here; an
					// unsupported charset name is printed and leaves input null.
					input=((String)body).getBytes(charSet);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
					log.warn("Message content is not byte[] or string!");
			}
		} else {
			  log.warn("Message content is null!");
		}		
		
		if(input!=null) {
			sm3.update(input,0,input.length);
		}
	}
	
	/*
	 * 摘要消息处理（attachments）
	 */
	private static void processSoftDigestMessageContext(SM3Digest_soft sm3, String[] attachments,String charSet){
		// Each attachment is fed to sm3 in array order, so the same files listed in another order
		// give a different digest.
		String localFileDir = ParameterHelper.getPropVaule("localFileDir");
		
		// attachments must be non-null; an empty array adds nothing to the digest.
		for(String fileName : attachments) {
			try {
				
				String wrapAttachment =  FilenameUtils.getPath(fileName) + FilenameUtils.getName(fileName);
				
				//full path of the attachment
				String localFileName = FilenameUtils.concat(localFileDir, wrapAttachment);
				log.info("The path of attachment to digest:" + localFileName);
				
				FileInputStream in = new FileInputStream(localFileName);
				
				byte[] input=new byte[1024];
				int len=-1;
				try {
					// Only the len bytes actually read go into update, so a short final chunk does
					// not hash stale data left in the buffer.
					while((len=in.read(input,0,input.length))!=-1){
						sm3.update(input,0,len);
					}
					in.close();
					in=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				// A missing or unreadable file is logged, and the loop moves on to the next
				// attachment.
				log.error(e);
			}
		}
	}
	
	/*
	 * 校验摘要
	 */
	public static Boolean checkSoftDigest(ServiceMessage message,String charSet){
		// Recomputes the SM3 string from the current body; a null stored digest compares false.
		if(getSoftDigestCode(message,charSet).equals(message.getBase64Digest())){
			return true;
		}
		return false;
	}
}
