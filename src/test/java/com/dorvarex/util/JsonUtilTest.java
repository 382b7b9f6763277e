package com.dorvarex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvarex.bean.data.ExpertInfo;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.TalkBg;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void mapsFieldsByNameAndKeepsDefaultsForMissingOrWrongValues() {
		IndexInfo info = new JsonUtil<IndexInfo>().json2Bean("{\"theme_style\":\"dark\",\"template_type\":\"3\","
				+ "\"theme_logo\":7,\"main_data\":[{\"name\":\"科室\",\"photo\":{\"photo_small\":\"s.png\"}}],"
				+ "\"unknown\":1}", IndexInfo.class.getName());
		assertEquals(801, info.theme_style);
		assertEquals(3, info.template_type);
		assertEquals("7", info.theme_logo);
		assertEquals("", info.android_chat_icon);
		assertNull(info.top_data);
		assertEquals("科室", info.main_data.get(0).name);
		assertEquals("s.png", info.main_data.get(0).photo.photo_small);
	}

	@Test
	public void makesBeansWhoseOnlyConstructorReadsAParcel() {
		List<TalkBg> list = new JsonUtil<TalkBg>().json2List("[{\"id\":\"1\",\"photo\":\"a.png\"}]",
				TalkBg.class.getName());
		assertEquals("a.png", list.get(0).photo);
		ExpertInfo experts = new JsonUtil<ExpertInfo>().json2Bean(
				"{\"expert\":[{\"title\":\"王医生\",\"photos\":[{\"photo_big\":\"b.png\"}]}]}", ExpertInfo.class.getName());
		assertEquals("王医生", experts.expert.get(0).title);
		assertEquals("b.png", experts.expert.get(0).photos.get(0).photo_big);
	}

	@Test
	public void givesNullForTextOfAnotherShape() {
		assertNull(new JsonUtil<IndexInfo>().json2Bean("connect fail", IndexInfo.class.getName()));
		assertNull(new JsonUtil<TalkBg>().json2List("{\"id\":1}", TalkBg.class.getName()));
	}

	@Test
	public void resultOfReadsOnlySuccessfulRepliesWithAResult() {
		MyHttpBack back = new MyHttpBack();
		back.setValue("{\"result\":{\"a\":1}}");
		assertNull(JsonUtil.resultOf(back));
		back.setStatus(HttpBackForm.SUCCESS);
		assertEquals("{\"a\":1}", JsonUtil.resultOf(back));
		back.setValue("{\"error\":\"x\"}");
		assertNull(JsonUtil.resultOf(back));
	}
}
