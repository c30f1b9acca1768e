/*
 * Holds one service message as a plain mutable bean: header values, grouping counters for split
 * messages, digest and signature strings, an arbitrary content object and an open map of extra
 * properties. Most accessors just read or write their field. The exceptions are the visitor and
 * provider code getters, which fall back to the matching id, and the property helpers, which work
 * through the properties map created in the constructor. Because it implements ServiceMessage it
 * is Serializable, so every stored value, including content and property values, must itself be
 * serializable for Java serialization to succeed.
 */
package com.torlarel.model;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DefaultServiceMessage implements ServiceMessage {

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 2803991892169760060L;

	/**
	 * Starts as "03" rather than null, so a freshly built message already carries a version unless
	 * setVersion overwrites it.
	 */
	private String version = "03";// 报文版本号

	private String messageId; // 报文唯一id

	private String senderId;// 发起者标识号(访客标识)

	private String serviceCode;// 服务代码

	private String messageNo;// 报文编号（序列号）

	private String sendDate;// 报文发送日期

	private String messageType;// 报文类型(访问、反向通知,同步访问)

	private String serviceChannel;// 服务通道类型

	private String visitorId;// 访客声明码

	/**
	 * Optional; getVisitorCode returns visitorId in its place while this is blank.
	 */
	private String visitorCode;// 访客标识号（id )

	private String visitorSn;// 访客流水号

	private String esbId;// 中转者声明码

	private String esbSn; // 中转者流水号

	private String providerId;// 服务提供者声明码

	/**
	 * Optional; getProviderCode returns providerId in its place while this is blank.
	 */
	private String providerCode;// 服务提供者标识号 （id)

	private String providerSn;// 服务提供者流水号

	@Deprecated
	private String authToken;// 权限验证码

	private String srcSenderId;// 源发起者标识号(访客标识)

	/**
	 * Primitive long, unlike the String visitorSn, so it reads 0 until set; sendTime below is
	 * likewise 0 until set.
	 */
	private long srcVisitorSn;// 源访客流水号

	private long sendTime;

	private String procstatus;// 业务处理状态(同步使用---0成功,其他错误)

	private String groupId;// 拆包流水号ID ，由发送方提供，多次拆包请不要对要对同一个 ID 值做处理，此 ID 是极可能被重复使用的，
							// 如果在收到其中任意一个包之后就立即删除这个 ID，则最后可能会出现部分拆包数据由于这个 ID 被删除，而最终无
							// 法合包的情况

	private int groupCount;// 分包数 ，此消息被拆成几包发送过来了,这两个字段是保证拆包之后合包时的完整性要求。

	/**
	 * Like groupCount, a primitive int that reads 0 until set; this class does not compare it with
	 * groupCount.
	 */
	private int groupIndex;// 分包序号 ，取值范围在 1-groupCount 之间。1<=groupIndex <groupCount.

	/**
	 * setAttachments stores and getAttachments returns this very array without copying it, so a
	 * caller's later changes to the array show through the message.
	 */
	private String[] attachments; // 附件信息,URL或者邮件地址等

	private String base64Digest;// 报文摘要

	private String base64Signature; // 数字签名

	/**
	 * Typed as Object; Java serialization of the message fails with NotSerializableException if
	 * the stored value is not serializable.
	 */
	private Object content;// 包体值，不一定是XML，可以是任何二进制的内容。

	private int priority;// 优先级，1-9，1为优先级最低，9为优先级最高

	private String replyMode;// 回执方式:1:收到无业务错误回复;2:业务处理完成后有状态回复 0:表示不用回复;

	private String vistorReplyMode;// 访客回执方式

	/**
	 * Created empty in the constructor, but setProperties may replace it; getProperty and
	 * setProperty always use whichever map is current.
	 */
	private Map<String, Object> properties;// 应用于基于servicebus开发的相关参数扩展

	private String channelType;// 服务类型(α-2;β-3;RPC:5;点播:6;)

	public DefaultServiceMessage() {
		// Creating the map here lets setProperty and getProperty work on a new message without
		// setProperties being called first; if setProperties is later given null, both throw
		// NullPointerException.
		properties = new HashMap<String, Object>();
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}

	@Override
	public String getSenderId() {
		return senderId;
	}

	@Override
	public String getServiceCode() {
		return serviceCode;
	}

	@Override
	public String getMessageNo() {
		return messageNo;
	}

	@Override
	public String getSendDate() {
		return sendDate;
	}

	@Override
	public String getMessageType() {
		return messageType;
	}

	@Override
	public String getVisitorId() {
		return visitorId;
	}

	@Override
	public String getVisitorSn() {
		return visitorSn;
	}

	@Override
	public String getEsbId() {
		return esbId;
	}

	@Override
	public String getEsbSn() {
		return esbSn;
	}

	@Override
	public String getProviderId() {
		return providerId;
	}

	@Override
	public String getProviderSn() {
		return providerSn;
	}

	@Deprecated
	@Override
	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getProcstatus() {
		return procstatus;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public int getGroupCount() {
		return groupCount;
	}

	@Override
	public int getGroupIndex() {
		return groupIndex;
	}

	@Override
	public String[] getAttachments() {
		return attachments;
	}

	@Override
	public String getBase64Digest() {
		return base64Digest;
	}

	@Override
	public String getBase64Signature() {
		return base64Signature;
	}

	@Override
	public Object getContent() {
		return content;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public String getReplyMode() {
		return replyMode;
	}

	@Override
	public Map<String, Object> getProperties() {
		// Returns the live map, so entries the caller puts into it are the same ones getProperty
		// reads.
		return properties;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void setMessageId(String messageId) {
		this.messageId = messageId;

	}

	@Override
	public void setSenderId(String senderId) {
		this.senderId = senderId;

	}

	@Override
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;

	}

	@Override
	public void setMessageNo(String messageNo) {
		this.messageNo = messageNo;

	}

	@Override
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;

	}

	@Override
	public void setMessageType(String messageType) {
		this.messageType = messageType;

	}

	@Override
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;

	}

	@Override
	public void setVisitorSn(String visitorSn) {
		this.visitorSn = visitorSn;

	}

	@Override
	public void setEsbId(String esbId) {
		this.esbId = esbId;

	}

	@Override
	public void setEsbSn(String esbSn) {
		this.esbSn = esbSn;

	}

	@Override
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	@Override
	public void setProviderSn(String providerSn) {
		this.providerSn = providerSn;
	}

	@Deprecated
	@Override
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	@Override
	public void setProcstatus(String procstatus) {
		this.procstatus = procstatus;
	}

	@Override
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	@Override
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	@Override
	public void setAttachments(String[] attachments) {
		this.attachments = attachments;
	}

	@Override
	public void setBase64Digest(String base64Digest) {
		this.base64Digest = base64Digest;
	}

	@Override
	public void setBase64Signature(String base64Signature) {
		this.base64Signature = base64Signature;
	}

	@Override
	public void setContent(Object content) {
		this.content = content;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public void setReplyMode(String replyMode) {
		this.replyMode = replyMode;
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	@Override
	public <T> T getProperty(String key) {
		// Unchecked cast: T is taken from the call site, so a type mismatch surfaces as
		// ClassCastException where the caller uses the result, not here; a missing key gives null.
		return (T) properties.get(key);
	}

	@Override
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	@Override
	public String getVisitorCode() {
		// isBlank treats null, empty and whitespace-only strings as blank. For example,
		// visitorCode "  " with visitorId "A1" returns "A1", while visitorCode "B2" returns "B2".
		// If both are blank, the visitorId value, possibly null, is returned.
		if (StringUtils.isBlank(visitorCode)) {
			return visitorId;
		}
		return visitorCode;
	}

	@Override
	public String getProviderCode() {
		// Same fallback as getVisitorCode: providerId is substituted when providerCode is null,
		// empty or whitespace-only.
		if (StringUtils.isBlank(providerCode)) {
			return providerId;
		}
		return providerCode;
	}

	@Override
	public void setVisitorCode(String visitorCode) {
		this.visitorCode = visitorCode;
	}

	@Override
	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	@Override
	public String toString() {
		// Reflection lists the raw value of every field, including content, properties and
		// authToken, with a short class-name prefix; the visitor and provider code fallbacks are
		// not applied here.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public String getChannelType() {

		return this.channelType;
	}

	@Override
	public void setChannelType(String channelType) {

		this.channelType = channelType;
	}

	@Override
	public String getServiceChannel() {

		return this.serviceChannel;
	}

	@Override
	public void setServiceChannel(String serviceChannel) {

		this.serviceChannel = serviceChannel;
	}

	@Override
	public String getVistorReplyMode() {
		return this.vistorReplyMode;
	}

	@Override
	public void setVistorReplyMode(String vistorReplyMode) {
		this.vistorReplyMode = vistorReplyMode;
	}

	@Override
	public String getSrcSenderId() {
		return srcSenderId;
	}

	@Override
	public long getSrcVisitorSn() {
		return srcVisitorSn;
	}

	@Override
	public long getSendTime() {
		return sendTime;
	}

	@Override
	public void setSrcSenderId(String srcSenderId) {
		this.srcSenderId = srcSenderId;
	}

	@Override
	public void setSrcVisitorSn(long srcVisitorSn) {
		this.srcVisitorSn = srcVisitorSn;
	}

	@Override
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

}
