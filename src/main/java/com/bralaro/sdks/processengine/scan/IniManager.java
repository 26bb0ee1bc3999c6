/*
 * Maps process package names to fixed scan marks through two hard-coded tables, which are built
 * once inside a lazily created singleton. The constructor fills a main table with marks 1, 2 or 3,
 * and a separate flexible table whose values are all 4. getIniMark looks a name up in the main
 * table and getFlexibleValue in the flexible one, and each returns 0 when the name is absent. Both
 * tables are private and written only in the constructor, so their contents stay fixed once
 * getInstance has returned. A name may sit in both tables, and within one table a later put
 * overrides an earlier one.
 */
package com.bralaro.sdks.processengine.scan;

import java.util.HashMap;
import java.util.Map;

public class IniManager {
	/**
	 * The four mark values 1 to 4 are distinct and none is 0, so a 0 from either getter can only
	 * mean the name is not listed.
	 */
	public static final int PROCESS_FILTERED = 2;    // 过滤掉，隐藏
	/**
	 * Mark 1 in the main table, and the value most puts in the constructor use.
	 */
	public static final int PROCESS_UNCHECKED = 1;   // 默认白名单
	/**
	 * Used only as the value in processFlexibles. No put into the main table uses it, so
	 * getIniMark never returns 4.
	 */
	public static final int PROCESS_FLEXIBLE_WHITE_LIST = 4;  // 默认弹性白名单
	
	/**
	 * Mark 3 in the main table, set only in the block of puts that follows the screen-off comment
	 * in the constructor.
	 */
	public static final int PROCESS_UNCHECKED_WHEN_SCREENOFF = 3; // 关屏静默过程默认白名单
	
	// 全量映射表
	private Map<String, Integer> processes = new HashMap<String, Integer>();
	
	// 弹性白名单映射表
	private Map<String, Integer> processFlexibles = new HashMap<String, Integer>();
	
	/**
	 * Created on the first getInstance call and kept for the rest of the process. The private
	 * constructor leaves getInstance as the only way to obtain it.
	 */
	private static IniManager sInstance;
	/**
	 * Synchronized so that two threads making the first call together cannot each build an
	 * instance and fill the tables twice. Every later call just returns the stored instance.
	 */
	public static synchronized IniManager getInstance() {
		if (sInstance == null){
			sInstance = new IniManager();
		}
		
		return sInstance;
	}
		
	/**
	 * Puts run in source order, and HashMap.put replaces an existing value. So for a key that
	 * appears more than once in the same table, the last put decides its mark. getIniMark matches
	 * keys exactly, so callers must pass the full name with the same case.
	 */
	private IniManager() {
		// Each put stores a plain string with its mark. Nothing here checks that the package
		// exists on the device, so unlisted or uninstalled names simply never match.
		processes.put("com.android.phone", PROCESS_FILTERED); //手机
		processes.put("com.google.android.deskclock", PROCESS_FILTERED);  //时钟
		processes.put("android.process.acore", PROCESS_FILTERED); //联系人
		processes.put("com.android.bluetooth", PROCESS_FILTERED); //蓝牙
		processes.put("android.process.media", PROCESS_FILTERED); //媒体存储
		processes.put("com.android.mms", PROCESS_FILTERED); //短信
		processes.put("com.android.smspush", PROCESS_FILTERED); //短信
		processes.put("com.sec.phone", PROCESS_FILTERED);
		// The comments that group these puts do not limit which mark a key gets. Marks 1, 2 and 3
		// end up mixed across the blocks, so each line's own value is what counts.
		processes.put("com.sec.android.widgetapp.ap.hero.sinaweather", PROCESS_FILTERED);

		
		// 其他过滤项
		processes.put("com.gau.go.touchhelperex",PROCESS_UNCHECKED); //悬浮球
		// Keys that share a prefix are separate entries. A name that only starts with a listed
		// key, or extends one, finds nothing and yields 0.
		processes.put("com.gau.go.toucherpro", PROCESS_UNCHECKED);
		processes.put("com.android.deskclock", PROCESS_UNCHECKED); // AOSP 时钟
		processes.put("com.zdworks.android.zdclock", PROCESS_UNCHECKED); // 准时宝
		processes.put("com.xone.xoneclock", PROCESS_UNCHECKED); // X-one
		processes.put("com.nextdev.alarm", PROCESS_UNCHECKED); //HD Alarm Clock
		processes.put("com.zdworks.android.pad.zdclock", PROCESS_UNCHECKED);
		processes.put("com.clocktalent", PROCESS_UNCHECKED);
		processes.put("com.hezhilong.clock", PROCESS_UNCHECKED);
		processes.put("com.elinasoft.alarmclock", PROCESS_UNCHECKED);
		processes.put("com.getup.activity", PROCESS_UNCHECKED);
		processes.put("com.seelink.deskalarm", PROCESS_UNCHECKED);
		processes.put("com.ristone.android.maclock", PROCESS_UNCHECKED);
		processes.put("com.tencent.qqcalendar", PROCESS_UNCHECKED);
		processes.put("com.dianxinos.clock", PROCESS_UNCHECKED);
		// Lookup is case-sensitive, so this key only matches a name spelled with the same capital
		// C. The all-lowercase form of the same name gets 0 from getIniMark.
		processes.put("com.maize.digitalClock", PROCESS_UNCHECKED);
		processes.put("com.urbandroid.sleep", PROCESS_UNCHECKED);
		processes.put("com.alarmclock.xtreme", PROCESS_UNCHECKED);
		processes.put("com.malangstudio.alarmmon", PROCESS_UNCHECKED);
		processes.put("com.lhs.speakclock", PROCESS_UNCHECKED);
		processes.put("mx.livewallpaper.clock", PROCESS_UNCHECKED);
		processes.put("org.woodroid.alarmlady", PROCESS_UNCHECKED);
		processes.put("com.vp.alarmClockPlusDock", PROCESS_UNCHECKED);
		processes.put("com.vp.alarmClockPlusV1", PROCESS_UNCHECKED);
		processes.put("com.teamnet.ring.main", PROCESS_UNCHECKED);
		processes.put("com.chainton.danke.reminder", PROCESS_UNCHECKED);
		processes.put("com.cleanmaster.security", PROCESS_UNCHECKED);
	
		// 社交、通讯类软件，默认不清理
		processes.put("com.whatsapp", PROCESS_UNCHECKED);
		// This key is put again with the same mark further down. The repeat leaves the stored
		// value as it is.
		processes.put("jp.naver.line.android", PROCESS_UNCHECKED);
		processes.put("com.kakao.talk", PROCESS_UNCHECKED);
		processes.put("com.viber.voip", PROCESS_UNCHECKED);
		processes.put("com.ijinshan.duba", PROCESS_UNCHECKED);
		processes.put("com.tencent.mobileqq",PROCESS_UNCHECKED); //mobileqq的进程名
		processes.put("com.tencent.android.pad",PROCESS_UNCHECKED); //QQPad的进程名
		processes.put("com.tencent.minihd.qq",PROCESS_UNCHECKED); //miniQQ的进程名
		processes.put("com.tencent.hd.qq",PROCESS_UNCHECKED); //QQ HD的进程名
		processes.put("com.facebook.katana",PROCESS_UNCHECKED); //facebook的进程名
		processes.put("com.instagram.android",PROCESS_UNCHECKED); //instagram的进程名
		processes.put("com.snapchat.android",PROCESS_UNCHECKED); //snapchat的进程名
		processes.put("com.twitter.android",PROCESS_UNCHECKED); //twitter的进程名	
		processes.put("com.sgiggle.production",PROCESS_UNCHECKED);//Tango的进程名
		processes.put("com.discovercircle10",PROCESS_UNCHECKED); //hashtag的进程名
		processes.put("co.vine.android",PROCESS_UNCHECKED); //vine的进程名
		processes.put("com.oovoo",PROCESS_UNCHECKED); //oovoo的进程名
		processes.put("com.gogii.textplus",PROCESS_UNCHECKED); //textplus的进程名
		processes.put("com.tumblr",PROCESS_UNCHECKED); //tumblr的进程名
		processes.put("com.linkedin.android",PROCESS_UNCHECKED); //LinkedIn的进程名
		processes.put("com.myyearbook.m",PROCESS_UNCHECKED); //Yearbook的进程名
		processes.put("com.pinger.textfree",PROCESS_UNCHECKED); //textfree的进程名
		processes.put("com.magicjack",PROCESS_UNCHECKED); //magicjack的进程名
		processes.put("com.enflick.android.TextNow",PROCESS_UNCHECKED); //TextNow的进程名
		processes.put("com.nixpa.kik.video",PROCESS_UNCHECKED); //KIK的进程名
		processes.put("com.groupme.android",PROCESS_UNCHECKED); //GROUPME的进程名
		processes.put("com.littleinc.MessageMe",PROCESS_UNCHECKED); //messageme的进程名
		processes.put("com.okcupid.okcupid",PROCESS_UNCHECKED); //okcupid的进程名
		processes.put("com.bumptech.bumpga",PROCESS_UNCHECKED); //bump的进程名
		processes.put("com.keek",PROCESS_UNCHECKED); //KEEK的进程名
		processes.put("com.handmark.tweetcaster",PROCESS_UNCHECKED); //TWEETCASTER的进程名
		processes.put("com.path",PROCESS_UNCHECKED); //PATH的进程名
		processes.put("com.loudtalks",PROCESS_UNCHECKED); //Zello的进程名
		processes.put("com.sixtyphotos.app",PROCESS_UNCHECKED); //SIXTY的进程名
		processes.put("com.skype.raider",PROCESS_UNCHECKED); //SKYPE的进程名
		processes.put("kik.android",PROCESS_UNCHECKED); //KIK的进程名
		processes.put("com.facebook.orca",PROCESS_UNCHECKED); //FACEBOOK MESSENGER的进程名
		// This key was already put above with mark 1, so this put changes nothing and the map size
		// stays the same. The same holds for the other repeated mark-1 keys in this block.
		processes.put("com.whatsapp",PROCESS_UNCHECKED); //WHATSAPP的进程名
		processes.put("com.jb.gosms",PROCESS_UNCHECKED); //GOSMS的进程名
		processes.put("jp.naver.line.android",PROCESS_UNCHECKED); //LINE的进程名
		processes.put("com.viber.voip",PROCESS_UNCHECKED); //viber的进程名
		processes.put("com.rebelvox.voxer",PROCESS_UNCHECKED); //voxer的进程名
		processes.put("com.pinger.ppa",PROCESS_UNCHECKED);
		processes.put("com.textmeinc.textme",PROCESS_UNCHECKED); //TextMe的进程名
		processes.put("com.yahoo.mobile.client.android.im",PROCESS_UNCHECKED); //Yahoo!Messenger的进程名
		processes.put("com.glidetalk.glideapp",PROCESS_UNCHECKED); //Glide的进程名
		processes.put("com.handcent.nextsms",PROCESS_UNCHECKED); //handcent的进程名
		processes.put("com.mrnumber.blocker",PROCESS_UNCHECKED); //MRNUMBER BLOCKER的进程名
		processes.put("com.tencent.mm",PROCESS_UNCHECKED); //WeChat的进程名
		processes.put("com.talkatone.android",PROCESS_UNCHECKED); //Talkatone的进程名
		processes.put("com.zlango.zms",PROCESS_UNCHECKED); //Zlango的进程名
		processes.put("com.kakao.talk",PROCESS_UNCHECKED); //KakaoTalk的进程名
		processes.put("com.p1.chompsms",PROCESS_UNCHECKED); //Chompsms的进程名
		processes.put("com.google.android.talk",PROCESS_UNCHECKED); //Google Talk的进程名
		processes.put("net.comcast.ottclient",PROCESS_UNCHECKED); //Xfinity的进程名
		processes.put("com.mediafriends.chime",PROCESS_UNCHECKED); //Chime的进程名
		processes.put("com.truecaller",PROCESS_UNCHECKED); //TrueCaller的进程名
		processes.put("com.vonage.TimeToCall",PROCESS_UNCHECKED); //TimeToCall的进程名
		// Last mark-1 put of this block. The screen-off puts that follow switch to mark 3.
		processes.put("magic.studio.widget.hdclock", PROCESS_UNCHECKED);
			
		// 关屏静默的过程
		processes.put("com.qiyi.video", PROCESS_UNCHECKED_WHEN_SCREENOFF); // 奇艺
		// Every key from the start of this block to its end gets mark 3, so getIniMark returns 3
		// for any of them.
		processes.put("com.pplive.androidphone", PROCESS_UNCHECKED_WHEN_SCREENOFF); // PPTV
		processes.put("tv.pps.mobile", PROCESS_UNCHECKED_WHEN_SCREENOFF); // PPS影音
		processes.put("tv.pps.tpad", PROCESS_UNCHECKED_WHEN_SCREENOFF); // PPS影音 Pad
		processes.put("com.qvod.player", PROCESS_UNCHECKED_WHEN_SCREENOFF); // 快播
		processes.put("com.funshion.video.mobile", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.funshion.video", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.tudou.android", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.pplive.androidpad", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.sohu.sohuvideo", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.baidu.video", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.youku.phone", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.youku.pad", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.storm.smart", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.letv.android.client", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.qiyi.video.market", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.qiyi.video.pad", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.tencent.qqlive", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.tencent.qqlivehd", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.kascend.video", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.kandian.vodapp", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.qianxun.yingshi2", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.qianxun.kankan", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.xunlei.kankan", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.xunlei.apad.kankan", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.fone.player", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		processes.put("com.pandora.android", PROCESS_UNCHECKED_WHEN_SCREENOFF); 
		
		// These two keys extend an earlier mark-1 key with extra segments. They need their own
		// puts because no mark is inherited from a shorter key.
		processes.put("com.gau.go.toucherpro.key",PROCESS_UNCHECKED);
		processes.put("com.gau.go.toucherpro.key.getjar",PROCESS_UNCHECKED);
		// From here on marks change from line to line within one block. Each line's own value
		// decides the result, not the section it sits in.
		processes.put("com.touchtype.swiftkey",PROCESS_FILTERED); //SwiftKey输入法
		processes.put("com.teslacoilsw.launcher.prime",PROCESS_UNCHECKED); //Nova
		processes.put("com.levelup.beautifulwidgets",PROCESS_UNCHECKED); //美化工具箱
		processes.put("com.maxmpz.audioplayer.unlock",PROCESS_UNCHECKED); //Poweramp
		processes.put("com.mostwantedapps.airgesture",PROCESS_FILTERED);
		processes.put("com.campmobile.launcher",PROCESS_FILTERED); //NAVER++
		// A mark-2 put of this same key comes a little further down and replaces this one. So mark
		// 1 here does not survive construction, and getIniMark returns 2 for this key.
		processes.put("com.sonyericsson.advancedwidget.clock",PROCESS_UNCHECKED);
		
		// Several keys in this block were stored with mark 1 earlier. These later puts switch them
		// to 2.
		processes.put("com.cleanmaster.miui_module",PROCESS_FILTERED);
		processes.put("com.sec.android.app.keyguard",PROCESS_FILTERED); //安全锁屏
		processes.put("com.sec.android.app.clockpackage",PROCESS_FILTERED); //时钟
		processes.put("com.sec.android.widgetapp.alarmclock",PROCESS_FILTERED); //闹钟和时钟
		processes.put("com.sec.android.widgetapp.digitalclock",PROCESS_FILTERED); //时钟
		processes.put("com.sec.android.daemonapp.ap.yahoostock.stockclock",PROCESS_FILTERED); //股票
		// com.android.deskclock was put earlier with mark 1, and this put replaces it, so
		// getIniMark returns 2 for it. getFlexibleValue still returns 4 for the same name, from
		// the other table.
		processes.put("com.android.deskclock",PROCESS_FILTERED); //时钟
		processes.put("com.sec.android.widgetapp.dualclockanalog",PROCESS_FILTERED); //全球时钟
		processes.put("com.sec.android.widgetapp.dualclockdigital",PROCESS_FILTERED); //全球时钟
		processes.put("com.sec.android.widgetapp.weatherclock",PROCESS_FILTERED); //时钟
		processes.put("com.sec.android.widgetapp.digitalclock2x1",PROCESS_FILTERED); //2X1时钟
		processes.put("com.sec.android.widgetapp.stockclock",PROCESS_FILTERED); //股票时钟
		processes.put("com.sec.android.widgetapp.clockweather.clockwidget",PROCESS_FILTERED); //天气和时钟
		processes.put("com.sec.android.widgetapp.alarmwidget",PROCESS_FILTERED); //闹钟
		processes.put("com.sec.android.widgetapp.analogclocksimple",PROCESS_FILTERED); //模拟时钟
		processes.put("com.sec.android.widgetapp.analogclockunique",PROCESS_FILTERED); //模拟时钟
		processes.put("com.sec.android.widgetapp.dualclock",PROCESS_FILTERED); //双时钟
		processes.put("com.sonyericsson.digitalclockwidget",PROCESS_FILTERED); //数字时钟widget
		processes.put("com.sec.android.widgetapp.ap.yahoostock.stockclock",PROCESS_FILTERED); //股票
		// Replaces the earlier mark 1 for this key with 2.
		processes.put("com.sonyericsson.advancedwidget.clock",PROCESS_FILTERED); //索尼的时钟
		processes.put("com.lge.clock",PROCESS_FILTERED); //Simple clock
		processes.put("com.sec.android.widgetapp.dualclockdigital4x2",PROCESS_FILTERED);
		processes.put("com.htc.android.worldclock",PROCESS_FILTERED); //世界时钟
		processes.put("com.sec.android.daemonapp.ap.sinastock.stockclock",PROCESS_FILTERED); //随身股票
		processes.put("com.sec.android.widgetapp.ap.hero.accuweather",PROCESS_FILTERED);
		processes.put("com.sec.android.daemonapp.ap.accuweather",PROCESS_FILTERED);
		// Repeats a key already put with mark 2 in this block, so the table does not change. The
		// same applies to the repeated clock-weather key two lines below.
		processes.put("com.sec.android.widgetapp.weatherclock",PROCESS_FILTERED); //天气和时钟
		processes.put("com.gau.go.launcherex.gowidget.weatherwidget",PROCESS_FILTERED); //GO天气控件
		processes.put("com.sec.android.widgetapp.clockweather.clockwidget",PROCESS_FILTERED); //时钟和天气
		processes.put("com.lge.sizechangable.weather",PROCESS_FILTERED); //LG天气插件
		
		processes.put("com.mediatek.omacp",PROCESS_FILTERED); //MTK的后台业务，不可强杀
		// This key was stored as mark 2 a few lines up. This later put replaces it, so getIniMark
		// returns 1 for it.
		processes.put("com.campmobile.launcher",PROCESS_UNCHECKED); //NAVER++
		// This name is also put into processFlexibles with 4, so the two getters return 1 and 4
		// for it.
		processes.put("sina.mobile.tianqitong",PROCESS_UNCHECKED); //天气通
		processes.put("com.celltick.lockscreen",PROCESS_UNCHECKED); //锁屏
		processes.put("com.celltick.lockscreen.theme.teXet_white",PROCESS_UNCHECKED); //锁屏皮肤
		processes.put("com.celltick.lockscreen.theme.teXet_blue",PROCESS_UNCHECKED); //锁屏皮肤
		
		// The flexible table starts here. Every put into it uses mark 4, so getFlexibleValue
		// returns 4 for a listed name and 0 for any other.
		processFlexibles.put("com.sohu.inputmethod.sogou", PROCESS_FLEXIBLE_WHITE_LIST); //搜狗输入法
		processFlexibles.put("com.jb.gokeyboard", PROCESS_FLEXIBLE_WHITE_LIST); //GO键盘
		processFlexibles.put("com.baidu.input", PROCESS_FLEXIBLE_WHITE_LIST); //百度输入法
		processFlexibles.put("com.baidu.input_mi", PROCESS_FLEXIBLE_WHITE_LIST); //百度输入法
		processFlexibles.put("com.iflytek.inputmethod", PROCESS_FLEXIBLE_WHITE_LIST); //讯飞输入法
		processFlexibles.put("com.cootek.smartinputv5", PROCESS_FLEXIBLE_WHITE_LIST); //触宝输入法
		processFlexibles.put("com.adamrocker.android.input.simeji", PROCESS_FLEXIBLE_WHITE_LIST); //Simeji输入法
		processFlexibles.put("kynam.ime.gotiengviet", PROCESS_FLEXIBLE_WHITE_LIST); //GoTiengViet
		processFlexibles.put("com.sogou.inputmethod.mi", PROCESS_FLEXIBLE_WHITE_LIST); //搜狗输入法(小米版)
		processFlexibles.put("com.androidwasabi.livewallpaper.dandelion", PROCESS_FLEXIBLE_WHITE_LIST); //蒲公英活动壁纸
		processFlexibles.put("com.dianxinos.dxbs", PROCESS_FLEXIBLE_WHITE_LIST);
		processFlexibles.put("com.google.android.inputmethod.latin", PROCESS_FLEXIBLE_WHITE_LIST); //Google输入法
		processFlexibles.put("com.swype.android.inputmethod", PROCESS_FLEXIBLE_WHITE_LIST); //Swype输入法
		processFlexibles.put("com.iconnect.app.keyboard", PROCESS_FLEXIBLE_WHITE_LIST); //i-connect
		processFlexibles.put("com.vng.inputmethod.labankey", PROCESS_FLEXIBLE_WHITE_LIST); //Laban Key 输入法
		processFlexibles.put("com.accuweather.android", PROCESS_FLEXIBLE_WHITE_LIST); //Accuweather
		processFlexibles.put("com.google.android.inputmethod.pinyin", PROCESS_FLEXIBLE_WHITE_LIST); //Google拼音输入法
		processFlexibles.put("com.google.android.googlequicksearchbox", PROCESS_FLEXIBLE_WHITE_LIST); //Google搜索栏
		processFlexibles.put("net.cdeguet.smartkeyboardpro", PROCESS_FLEXIBLE_WHITE_LIST); //Smartkeyboard输入法
		processFlexibles.put("com.weather.Weather", PROCESS_FLEXIBLE_WHITE_LIST); //The Weather Channel
		processFlexibles.put("com.zl.inputmethod.latin", PROCESS_FLEXIBLE_WHITE_LIST);
		processFlexibles.put("com.moji.mjweather", PROCESS_FLEXIBLE_WHITE_LIST); //墨迹天气
		processFlexibles.put("tw.chaozhuyin", PROCESS_FLEXIBLE_WHITE_LIST); //酷音输入法
		processFlexibles.put("com.google.android.apps.inputmethod.zhuyin", PROCESS_FLEXIBLE_WHITE_LIST); //Zhuyin Input
		processFlexibles.put("com.kitkatandroid.keyboard", PROCESS_FLEXIBLE_WHITE_LIST); //KitkatAndroid键盘
		processFlexibles.put("com.klye.ime.latin", PROCESS_FLEXIBLE_WHITE_LIST); //ime Keyboard
		// Exact matching keeps this key apart from the shorter mark-1 key it extends in the main
		// table. getIniMark on this longer name returns 0, and getFlexibleValue on the shorter
		// name returns 0.
		processFlexibles.put("com.alarmclock.xtreme.free", PROCESS_FLEXIBLE_WHITE_LIST); //闹钟
		processFlexibles.put("com.google.android.inputmethod.japanese", PROCESS_FLEXIBLE_WHITE_LIST); //Google Japanese Input
		processFlexibles.put("com.kiwilwp.livewallpaper.galaxys4", PROCESS_FLEXIBLE_WHITE_LIST); // Galaxy S4活动壁纸
		processFlexibles.put("com.androidwasabi.livewallpaper.waterdrop", PROCESS_FLEXIBLE_WHITE_LIST); //水滴活动壁纸
		processFlexibles.put("net.cdeguet.smartkeyboardtrial", PROCESS_FLEXIBLE_WHITE_LIST); //Smart Keyboard 试用
		processFlexibles.put("com.androidwasabi.livewallpaper.xperiaz", PROCESS_FLEXIBLE_WHITE_LIST); //Xperia Z 活动壁纸
		processFlexibles.put("com.androidwasabi.livewallpaper.galaxy", PROCESS_FLEXIBLE_WHITE_LIST); //Galaxy活动壁纸
		processFlexibles.put("com.WaterfallLiveWallpaper", PROCESS_FLEXIBLE_WHITE_LIST); //瀑布活动壁纸
		processFlexibles.put("com.FlowersLiveWallpaperHQ", PROCESS_FLEXIBLE_WHITE_LIST); //花活动壁纸
		processFlexibles.put("com.go.multiplewallpaper", PROCESS_FLEXIBLE_WHITE_LIST); //GO壁纸插件
		processFlexibles.put("com.kiwilwp.livewallpaper.galaxys3", PROCESS_FLEXIBLE_WHITE_LIST); //Galaxy S3活动壁纸
		processFlexibles.put("com.klncity1.emojikeyboard", PROCESS_FLEXIBLE_WHITE_LIST); //Emoji输入法
		processFlexibles.put("com.google.android.apps.inputmethod.hindi", PROCESS_FLEXIBLE_WHITE_LIST); //Google Hindi输入法
		processFlexibles.put("com.arch.thaikeyboard", PROCESS_FLEXIBLE_WHITE_LIST); //Thai Keyboard
		processFlexibles.put("com.kiwilwp.livewallpaper.dna", PROCESS_FLEXIBLE_WHITE_LIST); //DNA活动壁纸
		processFlexibles.put("com.linpus.purewater.free", PROCESS_FLEXIBLE_WHITE_LIST); //瓶中水活动壁纸
		processFlexibles.put("inputmethod.latin.perfectkeyboard", PROCESS_FLEXIBLE_WHITE_LIST); //完美键盘
		processFlexibles.put("com.androidwasabi.livewallpaper.ios7galaxy", PROCESS_FLEXIBLE_WHITE_LIST); //ios7活动壁纸
		processFlexibles.put("ru.androidteam.rukeyboard", PROCESS_FLEXIBLE_WHITE_LIST); //俄罗斯键盘
		processFlexibles.put("com.google.android.inputmethod.korean", PROCESS_FLEXIBLE_WHITE_LIST); //Google韩国键盘
		processFlexibles.put("com.tss21.input.koreanlite", PROCESS_FLEXIBLE_WHITE_LIST); //Korean Lite 輸入法軟體
		
		// 手机自带的时钟、天气插件，做弹性控制
		processFlexibles.put("com.sec.android.widgetapp.alarmclock",PROCESS_FLEXIBLE_WHITE_LIST); //闹钟和时钟
		// Most keys in this block are also in the main table with mark 2. For such a name the two
		// getters answer independently, for example 2 from getIniMark and 4 from getFlexibleValue.
		processFlexibles.put("com.sec.android.widgetapp.digitalclock",PROCESS_FLEXIBLE_WHITE_LIST); //时钟
		processFlexibles.put("com.sec.android.widgetapp.ap.hero.accuweather",PROCESS_FLEXIBLE_WHITE_LIST);
		processFlexibles.put("com.sec.android.app.clockpackage",PROCESS_FLEXIBLE_WHITE_LIST); //时钟
		processFlexibles.put("com.sec.android.widgetapp.alarmwidget",PROCESS_FLEXIBLE_WHITE_LIST); //闹钟
		processFlexibles.put("com.sec.android.daemonapp.ap.accuweather",PROCESS_FLEXIBLE_WHITE_LIST);
		processFlexibles.put("com.sec.android.widgetapp.weatherclock",PROCESS_FLEXIBLE_WHITE_LIST); //天气和时钟
		// com.android.deskclock ends as mark 2 in the main table and 4 here.
		processFlexibles.put("com.android.deskclock",PROCESS_FLEXIBLE_WHITE_LIST); //时钟
		processFlexibles.put("com.sec.android.widgetapp.dualclockanalog",PROCESS_FLEXIBLE_WHITE_LIST); //全球时钟
		processFlexibles.put("com.sec.android.daemonapp.ap.yahoostock.stockclock",PROCESS_FLEXIBLE_WHITE_LIST); //股票
		processFlexibles.put("com.sec.android.widgetapp.dualclockdigital",PROCESS_FLEXIBLE_WHITE_LIST); //全球时钟
		processFlexibles.put("com.sec.android.widgetapp.digitalclock2x1",PROCESS_FLEXIBLE_WHITE_LIST); //2X1时钟
		processFlexibles.put("com.gau.go.launcherex.gowidget.weatherwidget",PROCESS_FLEXIBLE_WHITE_LIST); //GO天气控件
		processFlexibles.put("com.sec.android.widgetapp.clockweather.clockwidget",PROCESS_FLEXIBLE_WHITE_LIST); //时钟和天气
		processFlexibles.put("com.sec.android.widgetapp.stockclock",PROCESS_FLEXIBLE_WHITE_LIST); //股票时钟
		processFlexibles.put("com.sec.android.widgetapp.analogclockunique",PROCESS_FLEXIBLE_WHITE_LIST); //模拟时钟
		processFlexibles.put("com.sec.android.widgetapp.dualclockdigital4x2",PROCESS_FLEXIBLE_WHITE_LIST);
		processFlexibles.put("com.sec.android.widgetapp.analogclocksimple",PROCESS_FLEXIBLE_WHITE_LIST); //模拟时钟
		processFlexibles.put("com.sonyericsson.advancedwidget.clock",PROCESS_FLEXIBLE_WHITE_LIST); //索尼的时钟
		processFlexibles.put("com.lge.sizechangable.weather",PROCESS_FLEXIBLE_WHITE_LIST); //LG天气插件
		processFlexibles.put("com.sec.android.widgetapp.ap.yahoostock.stockclock",PROCESS_FLEXIBLE_WHITE_LIST); //股票
		processFlexibles.put("com.google.android.deskclock",PROCESS_FLEXIBLE_WHITE_LIST); //时钟
		processFlexibles.put("com.sec.android.widgetapp.dualclock",PROCESS_FLEXIBLE_WHITE_LIST); //双时钟
		processFlexibles.put("com.lge.clock",PROCESS_FLEXIBLE_WHITE_LIST); //Simple clock
		processFlexibles.put("com.sec.android.widgetapp.ap.hero.sinaweather",PROCESS_FLEXIBLE_WHITE_LIST);
		processFlexibles.put("com.htc.android.worldclock",PROCESS_FLEXIBLE_WHITE_LIST); //世界时钟
		processFlexibles.put("com.sonyericsson.digitalclockwidget",PROCESS_FLEXIBLE_WHITE_LIST); //数字时钟widget
		processFlexibles.put("com.sec.android.daemonapp.ap.sinastock.stockclock",PROCESS_FLEXIBLE_WHITE_LIST); //随身股票
		// This key is mark 1 in the main table, so its two lookups give 1 and 4.
		processFlexibles.put("sina.mobile.tianqitong",PROCESS_FLEXIBLE_WHITE_LIST); //天气通
		
		// 其他
		processFlexibles.put("com.instagram.android",PROCESS_FLEXIBLE_WHITE_LIST); //instagram的进程名
		// These keys also carry mark 1 in the main table, so both getters return a non-zero value
		// for them.
		processFlexibles.put("com.snapchat.android",PROCESS_FLEXIBLE_WHITE_LIST); //snapchat的进程名
		processFlexibles.put("com.tumblr",PROCESS_FLEXIBLE_WHITE_LIST); //tumblr的进程名
		processFlexibles.put("co.vine.android",PROCESS_FLEXIBLE_WHITE_LIST); //vine的进程名
		processFlexibles.put("com.path",PROCESS_FLEXIBLE_WHITE_LIST); //PATH的进程名
		processFlexibles.put("com.keek",PROCESS_FLEXIBLE_WHITE_LIST); //KEEK的进程名
		processFlexibles.put("com.sixtyphotos.app",PROCESS_FLEXIBLE_WHITE_LIST); //SIXTY的进程名
	}
	
	/**
	 * Returns the main-table mark for an exact name: 1, 2 or 3 when it is listed, and 0 when it is
	 * not. A null name also gives 0, because no null key is ever stored.
	 */
	public int getIniMark(String pkgname)
	{
		// get returns null for an absent key. Checking for null before returning keeps the
		// unboxing of the Integer from throwing.
		Integer value = processes.get(pkgname);
		if (null != value)
		{
			return value;
		}
		// 0 matches none of the mark constants, so callers can read it as "not listed".
		return 0;	
	}
	
	/**
	 * Same exact-match lookup, but against processFlexibles, whose only stored value is 4. The
	 * result is therefore either 4 or 0.
	 */
	public int getFlexibleValue(String pkgname)
	{
		Integer value = processFlexibles.get(pkgname);
		if(null != value)
		{
			return value;
		}
		return 0;
	}
}
