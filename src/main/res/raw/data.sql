CREATE TABLE dictionary (letter TEXT, name TEXT, categories TEXT, definition TEXT, story TEXT, comment TEXT, solution TEXT, keywords TEXT);
CREATE TABLE bodymessage (uid TEXT, timeData TEXT, height REAL, weight REAL, synced TEXT);
CREATE TABLE bodymessageStandard (age INTEGER, manWeight REAL, manHeight REAL, womenWeight REAL, womenHeight REAL);
CREATE TABLE bodymessageStandardDetail (age INTEGER, manWeight REAL, manHeight REAL, womenWeight REAL, womenHeight REAL);
CREATE TABLE profile (id TEXT, email TEXT, startTime TEXT, name TEXT, gender TEXT, birth TEXT, synced TEXT, avatar TEXT);
CREATE TABLE dairy (id TEXT, title TEXT, type TEXT, content TEXT, picture TEXT, gif TEXT, audio TEXT, synced TEXT);
CREATE TABLE vaccine (id INTEGER, time TEXT, displayTime TEXT, name TEXT);
CREATE TABLE hospital (id TEXT, letter TEXT, city TEXT, name TEXT, address TEXT, tel TEXT, latitude TEXT, longitude TEXT);

INSERT INTO dictionary VALUES ('R', '揉眼睛', '护理', '宝宝揉眼睛、打哈欠，多半是困了，想要睡觉。', '小米玩了一下午，开始不停地揉眼睛，妈妈把灯调暗，轻轻拍着她，不一会儿她就睡着了。', '困倦信号出现后十分钟内入睡最容易，错过了宝宝反而会因为过度疲劳而哭闹。', '看到宝宝揉眼睛就停止游戏，调暗灯光，按固定的顺序洗漱、换尿布、哄睡。', '揉眼睛|困了|犯困|哈欠');
INSERT INTO dictionary VALUES ('T', '踢被子', '护理', '宝宝睡觉总踢被子，常常是因为太热或者穿得太多。', '乐乐每晚都把被子踢开，妈妈摸了摸他的后背，全是汗，换了薄被子以后他就睡得安稳了。', '宝宝的体温调节能力弱，摸后颈温热不出汗，说明穿盖正合适。', '室温保持在二十二到二十六度，给宝宝穿睡袋，不要盖得太厚。', '踢被子|出汗|太热');
INSERT INTO dictionary VALUES ('Z', '咂嘴', '喂养', '宝宝咂嘴、转头找东西吸，是在告诉你他饿了。', '豆豆醒来后小嘴一直在动，头转来转去，爸爸还在逗他玩，妈妈一看就知道该喂奶了。', '咂嘴是早期的饥饿信号，等到大哭时再喂，宝宝常常吃得又急又容易呛。', '留意早期饥饿信号，及时喂奶，喂完竖抱拍嗝。', '咂嘴|饿了|吃奶');
INSERT INTO dictionary VALUES ('T', '吐奶', '喂养', '吃完奶后从嘴角流出少量奶，多是胃还小、贲门松弛引起的溢奶。', '妞妞每次吃完奶都会吐一点，妈妈学会喂完竖抱拍嗝，吐奶就少多了。', '溢奶在半岁内很常见，只要体重增长正常就不必担心；喷射状呕吐需要就医。', '少量多次喂奶，喂后竖抱十五分钟，拍出嗝再放下。', '吐奶|溢奶|打嗝');
INSERT INTO dictionary VALUES ('Y', '咿呀学语', '早教', '宝宝发出咿咿呀呀的声音，是在练习发音，也是在和你聊天。', '小宝对着妈妈啊啊地叫，妈妈学着他的声音回应，他笑得更开心，叫得也更多了。', '大人回应得越多，宝宝开口说话就越早，语言是在一来一回的交流中学会的。', '看着宝宝的眼睛回应他的声音，多和他说话、唱歌、读绘本。', '咿呀|说话|发音');
INSERT INTO dictionary VALUES ('Z', '抓东西', '早教', '宝宝伸手抓东西，说明手眼协调开始发展，他在探索这个世界。', '四个月的朵朵第一次抓住了挂在床头的摇铃，她看着自己的小手，好奇极了。', '抓握是精细动作的开始，给宝宝适合抓握的安全玩具，能促进手部发育。', '准备大小合适、没有小零件的玩具，让宝宝多趴、多伸手去够。', '抓|握|玩具');
INSERT INTO dictionary VALUES ('Z', '抓耳朵', '疾病', '宝宝反复抓耳朵，可能是长牙、湿疹，也可能是中耳炎。', '晨晨感冒后总是抓右耳朵，夜里还哭醒，医生检查后发现是中耳炎。', '抓耳朵同时有发烧、哭闹、流脓时，要尽快看医生。', '检查耳后皮肤，剪短指甲；伴有发烧或哭闹时及时就医。', '抓耳朵|耳朵|发烧');
INSERT INTO dictionary VALUES ('L', '拉肚子', '疾病', '大便次数明显增多、变稀，就是腹泻，要当心脱水。', '添加新辅食后，果果一天拉了五次稀便，妈妈停了新食物，给她补了口服补液盐。', '腹泻最怕脱水，尿少、哭时没眼泪、精神差都要马上就医。', '继续喂奶，补充口服补液盐，记录大便次数和性状。', '拉肚子|腹泻|便便|稀便');
INSERT INTO dictionary VALUES ('T', '挑食', '饮食', '宝宝把不喜欢的食物吐出来，常常只是还不熟悉它的味道。', '天天第一次吃胡萝卜泥就吐了，妈妈每天给一点，第十天他吃得津津有味。', '一种新食物往往要尝试十次左右，宝宝才会接受。', '不强迫进食，同一种食物换着做法多次尝试，大人带头吃。', '挑食|不吃|辅食');
INSERT INTO dictionary VALUES ('C', '吃手', '饮食', '宝宝吃手是在认识自己的身体，长牙时啃手也能缓解牙龈不适。', '六个月的西西总把手塞进嘴里，口水流个不停，原来是第一颗牙要出来了。', '一岁以内吃手是正常的发育过程，不必强行制止，保持小手清洁就好。', '勤洗手、剪指甲，长牙时可以给牙胶。', '吃手|啃|长牙|口水');
INSERT INTO dictionary VALUES ('K', '哭闹', '关爱', '哭是宝宝的语言：饿了、困了、尿了、不舒服或者想要人陪，都会哭。', '安安傍晚总是哭闹，喂奶换尿布都不管用，爸爸抱着他在屋里慢慢走，他就安静下来了。', '先排除饥饿、尿布、冷热和生病，再试试抱、摇、轻声说话。', '按顺序检查宝宝的需要，耐心安抚，哭声异常或伴发烧时就医。', '哭|闹|不睡');
INSERT INTO dictionary VALUES ('Y', '要抱抱', '关爱', '宝宝伸出小手要抱，是在寻求安全感。', '妈妈一离开，欢欢就伸手大哭，奶奶抱起她说妈妈马上回来，她慢慢不哭了。', '及时回应宝宝的依恋，他反而会更快地学会独立。', '多抱抱宝宝，离开时好好告别，回来时准时出现。', '抱抱|粘人|依恋');

INSERT INTO bodymessageStandard VALUES (0, 3.3, 49.9, 3.2, 49.1);
INSERT INTO bodymessageStandard VALUES (1, 4.5, 54.7, 4.2, 53.7);
INSERT INTO bodymessageStandard VALUES (2, 5.6, 58.4, 5.1, 57.1);
INSERT INTO bodymessageStandard VALUES (3, 6.4, 61.4, 5.8, 59.8);
INSERT INTO bodymessageStandard VALUES (4, 7.0, 63.9, 6.4, 62.1);
INSERT INTO bodymessageStandard VALUES (5, 7.5, 65.9, 6.9, 64.0);
INSERT INTO bodymessageStandard VALUES (6, 7.9, 67.6, 7.3, 65.7);
INSERT INTO bodymessageStandard VALUES (8, 8.6, 70.6, 7.9, 68.7);
INSERT INTO bodymessageStandard VALUES (10, 9.2, 73.3, 8.5, 71.5);
INSERT INTO bodymessageStandard VALUES (12, 9.6, 75.7, 8.9, 74.0);
INSERT INTO bodymessageStandard VALUES (15, 10.3, 79.1, 9.6, 77.5);
INSERT INTO bodymessageStandard VALUES (18, 10.9, 82.3, 10.2, 80.7);
INSERT INTO bodymessageStandard VALUES (24, 12.2, 87.8, 11.5, 86.4);
INSERT INTO bodymessageStandard VALUES (30, 13.3, 91.9, 12.7, 90.7);
INSERT INTO bodymessageStandard VALUES (36, 14.3, 96.1, 13.9, 95.1);
INSERT INTO bodymessageStandard VALUES (48, 16.3, 103.3, 16.1, 102.7);
INSERT INTO bodymessageStandard VALUES (60, 18.3, 110.0, 18.2, 109.4);
INSERT INTO bodymessageStandard VALUES (72, 20.5, 116.0, 20.2, 115.1);

INSERT INTO bodymessageStandardDetail (age, manWeight, manHeight, womenWeight, womenHeight)
WITH RECURSIVE day(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM day WHERE n < 2160),
seg AS (SELECT a.age * 30 AS d0, b.age * 30 AS d1, a.manWeight AS mw0, b.manWeight AS mw1, a.manHeight AS mh0, b.manHeight AS mh1,
  a.womenWeight AS ww0, b.womenWeight AS ww1, a.womenHeight AS wh0, b.womenHeight AS wh1
  FROM bodymessageStandard a JOIN bodymessageStandard b ON b.age = (SELECT MIN(age) FROM bodymessageStandard WHERE age > a.age))
SELECT n, ROUND(mw0 + (mw1 - mw0) * (n - d0) / (d1 - d0), 2), ROUND(mh0 + (mh1 - mh0) * (n - d0) / (d1 - d0), 1),
  ROUND(ww0 + (ww1 - ww0) * (n - d0) / (d1 - d0), 2), ROUND(wh0 + (wh1 - wh0) * (n - d0) / (d1 - d0), 1)
FROM day JOIN seg ON n >= d0 AND n < d1;

INSERT INTO vaccine VALUES (1, '0-0-0', '出生24小时内', '乙肝疫苗（第1剂）');
INSERT INTO vaccine VALUES (2, '0-0-0', '出生', '卡介苗');
INSERT INTO vaccine VALUES (3, '0-1-0', '1月龄', '乙肝疫苗（第2剂）');
INSERT INTO vaccine VALUES (4, '0-2-0', '2月龄', '脊髓灰质炎疫苗（第1剂）');
INSERT INTO vaccine VALUES (5, '0-3-0', '3月龄', '脊髓灰质炎疫苗（第2剂）');
INSERT INTO vaccine VALUES (6, '0-3-0', '3月龄', '百白破疫苗（第1剂）');
INSERT INTO vaccine VALUES (7, '0-4-0', '4月龄', '脊髓灰质炎疫苗（第3剂）');
INSERT INTO vaccine VALUES (8, '0-4-0', '4月龄', '百白破疫苗（第2剂）');
INSERT INTO vaccine VALUES (9, '0-5-0', '5月龄', '百白破疫苗（第3剂）');
INSERT INTO vaccine VALUES (10, '0-6-0', '6月龄', '乙肝疫苗（第3剂）');
INSERT INTO vaccine VALUES (11, '0-6-0', '6月龄', 'A群流脑疫苗（第1剂）');
INSERT INTO vaccine VALUES (12, '0-8-0', '8月龄', '麻疹风疹疫苗');
INSERT INTO vaccine VALUES (13, '0-8-0', '8月龄', '乙脑减毒活疫苗（第1剂）');
INSERT INTO vaccine VALUES (14, '0-9-0', '9月龄', 'A群流脑疫苗（第2剂）');
INSERT INTO vaccine VALUES (15, '1-6-0', '18月龄', '百白破疫苗（第4剂）');
INSERT INTO vaccine VALUES (16, '1-6-0', '18月龄', '麻腮风疫苗');
INSERT INTO vaccine VALUES (17, '1-6-0', '18月龄', '甲肝减毒活疫苗');
INSERT INTO vaccine VALUES (18, '2-0-0', '2周岁', '乙脑减毒活疫苗（第2剂）');
INSERT INTO vaccine VALUES (19, '3-0-0', '3周岁', 'A群C群流脑疫苗（第1剂）');
INSERT INTO vaccine VALUES (20, '4-0-0', '4周岁', '脊髓灰质炎疫苗（第4剂）');
INSERT INTO vaccine VALUES (21, '6-0-0', '6周岁', '白破疫苗');
INSERT INTO vaccine VALUES (22, '6-0-0', '6周岁', 'A群C群流脑疫苗（第2剂）');

INSERT INTO hospital VALUES ('1', 'B', '北京', '北京儿童医院', '西城区南礼士路56号', '010-55501001', '39.9134', '116.3544');
INSERT INTO hospital VALUES ('2', 'B', '北京', '首都儿科研究所附属儿童医院', '朝阳区雅宝路2号', '010-55501002', '39.9176', '116.4330');
INSERT INTO hospital VALUES ('3', 'S', '上海', '上海市儿童医院', '静安区北京西路1400弄24号', '021-55502001', '31.2317', '121.4546');
INSERT INTO hospital VALUES ('4', 'S', '上海', '复旦大学附属儿科医院', '闵行区万源路399号', '021-55502002', '31.1437', '121.4180');
INSERT INTO hospital VALUES ('5', 'G', '广州', '广州市妇女儿童医疗中心', '天河区金穗路9号', '020-55503001', '23.1213', '113.3263');
INSERT INTO hospital VALUES ('6', 'C', '成都', '四川大学华西第二医院', '武侯区人民南路三段20号', '028-55504001', '30.6418', '104.0643');
INSERT INTO hospital VALUES ('7', 'C', '成都', '成都市妇女儿童中心医院', '青羊区日月大道1617号', '028-55504002', '30.6744', '103.9717');
INSERT INTO hospital VALUES ('8', 'T', '天津', '无结果', '', '', '0', '0');
