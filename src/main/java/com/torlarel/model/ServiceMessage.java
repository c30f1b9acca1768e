/*
 * Declares the read and write contract for a service message. It covers header values, ids and
 * serial numbers for the visitor, intermediary and provider, split-message grouping, digest,
 * signature, content and an extensible property map. Because it extends Serializable, every
 * implementation is a Serializable type. In DefaultServiceMessage, the implementation shown, the
 * visitor and provider code getters fall back to the matching id when the code is blank.
 */
package com.torlarel.model;

import java.io.Serializable;
import java.util.Map;

public interface ServiceMessage extends Serializable {

	/**
	 * 获取版本号
	 */
	String getVersion();

	/**
	 * 获取消息id
	 */
	String getMessageId();

	/**
	 * 获取发起者唯一ID
	 */
	String getSenderId();

	/**
	 * 获取服务代码
	 */
	String getServiceCode();

	/**
	 * 获取流水号
	 */
	String getMessageNo();

	/**
	 * 获取发送日期
	 */
	String getSendDate();

	/**
	 * 获取报文类型
	 */
	String getMessageType();

	/**
	 * 获取访客站点声明号
	 */
	String getVisitorId();

	/**
	 * 获取访客站点唯一标识号
	 */
	String getVisitorCode();

	/**
	 * 获取访客站点流水号
	 */
	String getVisitorSn();

	/**
	 * 获取中转者声明号
	 */
	String getEsbId();

	/**
	 * 获取中转者流水号
	 */
	String getEsbSn();

	/**
	 * 获取服务提供者声明号
	 */
	String getProviderId();

	/**
	 * 获取服务提供者唯一标识号
	 */
	String getProviderCode();

	/**
	 * 获取服务提供者流水号
	 */
	String getProviderSn();

	/**
	 * 获取授权码
	 */
	@Deprecated
	String getAuthToken();

	/**
	 * 获取源发起者唯一id
	 */
	String getSrcSenderId();

	/**
	 * Returned as a primitive long, unlike the String visitor serial number, so an unset value
	 * reads 0 in DefaultServiceMessage rather than null.
	 */
	long getSrcVisitorSn();

	/**
	 * Also a primitive long; DefaultServiceMessage returns 0 until setSendTime is called.
	 */
	long getSendTime();

	/**
	 * 获取处理状态
	 */
	String getProcstatus();

	/**
	 * 获取包id
	 */
	String getGroupId();

	/**
	 * 获取分包数
	 */
	int getGroupCount();

	/**
	 * 获取包序号
	 */
	int getGroupIndex();

	/**
	 * 获取附件包
	 */
	String[] getAttachments();

	/**
	 * 获取报文摘要
	 */
	String getBase64Digest();

	/**
	 * 获取数字签名
	 */
	String getBase64Signature();

	/**
	 * 获取报文正文
	 */
	Object getContent();

	/**
	 * 获取优先级
	 */
	int getPriority();

	/**
	 * 获取回执模式
	 */
	String getReplyMode();

	/**
	 * 获取属性
	 */
	Map<String, Object> getProperties();

	/**
	 * 根据key获取属性
	 */
	<T> T getProperty(String key);

	/**
	 * 获取通道类型
	 */
	String getChannelType();

	void setVersion(String version);

	void setMessageId(String messageId);

	void setSenderId(String senderId);

	void setServiceCode(String serviceCode);

	void setMessageNo(String messageNo);

	void setSendDate(String sendDate);

	void setMessageType(String messageType);

	void setVisitorId(String visitorId);

	void setVisitorCode(String visitorCode);

	void setVisitorSn(String visitorSn);

	void setEsbId(String esbId);

	void setEsbSn(String esbSn);

	void setProviderId(String providerId);

	void setProviderCode(String providerCode);

	void setProviderSn(String providerSn);

	@Deprecated
	void setAuthToken(String authToken);

	void setSrcSenderId(String srcSenderId);

	void setSrcVisitorSn(long srcVisitorSn);

	void setSendTime(long sendTime);

	void setProcstatus(String procstatus);

	void setGroupId(String groupId);

	void setGroupCount(int groupCount);

	void setGroupIndex(int groupIndex);

	void setAttachments(String[] attachments);

	void setBase64Digest(String digest);

	void setBase64Signature(String signature);

	void setContent(Object content);

	void setPriority(int priority);

	void setReplyMode(String replyMode);

	/**
	 * In DefaultServiceMessage this replaces the map that getProperty and setProperty use rather
	 * than merging entries into it.
	 */
	void setProperties(Map<String, Object> properties);

	/**
	 * Adds one entry to the current property map, replacing any value already stored under the
	 * same key.
	 */
	void setProperty(String key, Object value);

	void setChannelType(String channelType);

	String getServiceChannel();

	void setServiceChannel(String serviceChannel);

	String getVistorReplyMode();

	void setVistorReplyMode(String vistorReplyMode);

}
