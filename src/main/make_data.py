#!/usr/bin/env python3
"""Makes the game's data files and blank placeholder art in src/main/resources (formats: GameCanvas2,
SplashCanvas.loadData, BitmapFont). Run from the project's root; /f.png needs ImageMagick and fonts-wqy-zenhei."""
import struct, subprocess, zlib, os

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'resources')


def u8(v): return struct.pack('>B', v & 0xff)
def u16(v): return struct.pack('>H', v & 0xffff)
def u32(v): return struct.pack('>I', v & 0xffffffff)
def utf(s):
    b = s.encode('utf-8')
    return u16(len(b)) + b


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(name, w, h, rgb):
    """A blank placeholder: one flat colour."""
    def chunk(kind, body):
        return u32(len(body)) + kind + body + u32(zlib.crc32(kind + body))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    write(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def records(items):
    """u16 count, count x (u32 end offset, s16 alias), then the records; an int item reuses that record."""
    table, body = b'', b''
    for item in items:
        if isinstance(item, int):
            table += u32(-1) + u16(item)
        else:
            body += item
            table += u32(len(body)) + u16(-1)
    return u16(len(items)) + table + body


# /in: getImage(i) -> (name, width, height, colour); 25 and 30-32 are used by nothing
IMAGES = [(69, 6, (200, 30, 30)), (8, 10, (90, 90, 90)), (240, 320, (40, 30, 70)), (174, 10, (60, 60, 60)),
          (18, 6, (240, 200, 40)), (16, 16, (120, 120, 160)), (240, 24, (50, 50, 80)), (40, 4, (60, 140, 240)),
          (100, 16, (200, 160, 40)), (240, 16, (50, 50, 80)), (34, 16, (90, 200, 90)), (170, 8, (220, 60, 60)),
          (48, 28, (150, 110, 60)), (48, 28, (90, 150, 90)), (48, 28, (160, 160, 200)), (48, 28, (180, 80, 40)),
          (10, 10, (250, 230, 60)), (240, 320, (30, 70, 50)), (48, 28, (80, 80, 150)), (48, 28, (60, 120, 160)),
          (52, 32, (250, 250, 250)), (120, 20, (70, 70, 120)), (20, 19, (250, 230, 60)), (120, 18, (120, 60, 160)),
          (110, 13, (230, 230, 230)), (1, 1, (0, 0, 0)), (192, 58, (170, 170, 200)), (100, 100, (200, 200, 200)),
          (100, 100, (180, 180, 180)), (100, 100, (160, 160, 160)), (1, 1, (0, 0, 0)), (1, 1, (0, 0, 0)),
          (1, 1, (0, 0, 0)), (240, 320, (80, 10, 10)), (90, 18, (200, 200, 120))]

# /i: sheet page images, then tile images (two a stage: layers 0 and 1)
PAGES = [('p_hero.png', 24, 40, (60, 90, 220)), ('p_grunt.png', 20, 32, (200, 60, 60)),
         ('p_boss.png', 40, 56, (120, 20, 40)), ('p_fx.png', 64, 64, (250, 230, 80)),
         ('p_load.png', 16, 16, (230, 230, 230)), ('p_logo.png', 120, 60, (220, 120, 30)),
         ('p_panel.png', 240, 320, (40, 60, 140)), ('p_misc.png', 16, 16, (128, 128, 128))] + [
        ('p_blade%d.png' % i, 32, 8, c) for i, c in zip(range(45, 53), [
            (220, 220, 230), (200, 80, 40), (240, 120, 20), (120, 80, 200), (120, 220, 250), (250, 240, 150),
            (90, 200, 90), (40, 40, 40)])] + [('p_panel_row.png', 100, 16, (150, 60, 60))]
TILES = [('t0.png', (70, 130, 60)), ('t1.png', (110, 90, 70)), ('t2.png', (60, 90, 120)), ('t3.png', (200, 200, 220))]


def sheet(pages, regions, frames, anims, version=0):
    """regions: (page, u, v, w, h); frames: (attack box or None, body box or None, [(region, dx, dy)]);
    anims: [[(frame, duration)]]. Values are shorts, frame indexes and durations bytes."""
    out = u32(version) + u8(1) + u16(len(regions)) + u8(1) + u16(len(frames)) + u8(1) + u8(0) + u16(len(anims))
    out += u8(0) + u8(len(pages)) + b''.join(u16(p) for p in pages)
    out += b''.join(u16(v) for r in regions for v in r)
    for attack, body, parts in frames:
        out += u8((16 if attack else 0) | (1 if body else 0))
        out += b''.join(u16(v) for v in (attack or ()) + (body or ()))
        out += u16(len(parts)) + b''.join(u8(0) + u16(r) + u16(dx) + u16(dy) for r, dx, dy in parts)
    for steps in anims:
        out += u16(len(steps)) + b''.join(u8(f) + u8(d) for f, d in steps) + u8(0)
    return u16(0) + out


def fighter(page, w, h, blade, bw, bh, attack, windup):
    """standing, walking, attacking, dying: the body (page 0) and, while striking, the blade (page 1)."""
    body = (-w // 2 + 2, -h + 2, w // 2 - 2, 0)
    return sheet([page, blade], [(0, 0, 0, w, h), (1, 0, 0, bw, bh), (0, 0, 0, w, h // 2)],
                 [(None, body, [(0, -w // 2, -h)]), (None, body, [(0, -w // 2, -h + 2)]),
                  (attack, body, [(0, -w // 2, -h), (1, w // 2, -h * 2 // 3)]), (None, None, [(2, -w // 2, -h // 2)])],
                 [[(0, 10)], [(1, 3), (0, 3)], [(0, windup), (2, 3)], [(3, 8)]])


def effect(page, sizes, duration, dy=0):
    return sheet([page], [(0, 0, 0, w, h) for w, h in sizes], [(None, None, [(i, -w // 2, dy - h // 2)])
                 for i, (w, h) in enumerate(sizes)], [[(i, duration) for i in range(len(sizes))]])


SHEETS = {0: effect(7, [(16, 16)], 10), 1: fighter(1, 20, 32, 8, 20, 5, (6, -28, 32, -10), 4),
          2: fighter(2, 40, 56, 8, 30, 8, (14, -44, 52, -14), 5), 55: effect(4, [(16, 16), (12, 12), (8, 8)], 2),
          64: effect(3, [(24, 24), (40, 40), (64, 64)], 3, -24), 66: effect(5, [(40, 20), (80, 40), (120, 60), (120, 60)], 5),
          # the in-game menu's panel: stats (the screen but the preview's window, and the selected row), swords
          # (the screen), the menu (a box behind its six items)
          63: sheet([6, 16], [(0, 0, 0, 240, 50), (0, 0, 0, 22, 90), (0, 0, 0, 128, 90), (0, 0, 0, 240, 180),
                              (1, 0, 0, 100, 16), (0, 0, 0, 240, 320), (0, 0, 0, 112, 136)],
                    [(None, None, [(0, 0, 0), (1, 0, 50), (2, 112, 50), (3, 0, 140), (4, 70, 226 + 20 * i)])
                     for i in range(3)] + [(None, None, [(5, 0, 0)]), (None, None, [(6, 64, 80)])],
                    [[(i, 10)] for i in range(5)])}
for sword in range(45, 53):
    SHEETS[sword] = fighter(0, 24, 40, sword - 37, 28, 6, (8, -34, 40, -14), 1)

TEXT = {
    0: '卡比亚镇', 1: '迷雾森林', 2: '熔岩山谷', 3: '暗影城堡', 4: '冰封雪原', 5: '末日神殿',
    6: '镇长：勇士，你终于来了。^镇长：魔兽一族越过了北方的山脉，^镇外已经到处都是它们的爪牙。^'
       '镇长：请你清除镇子周围的魔兽，^它们的首领就藏在镇子东南的角落里。^镇长：打败它，通往迷雾森林的道路就会打开。',
    7: '^'.join(['迷雾散去，最后的魔兽首领倒下了。', '卡比亚大陆重新迎来了和平。', '', '八把圣剑回到了它们的神殿，',
                 '圣殿武士的传说将被世代传颂。', '', '可是，在遥远的北方，', '末日审判者的身影若隐若现……', '',
                 '感谢你的游玩。', '', '策划：圣殿工作室', '程序：圣殿工作室', '美术：圣殿工作室', '音乐：圣殿工作室',
                 '', '卡比亚的勇士，', '我们还会再见。', '', '', '', '', '', '', '', '', '', '', '全剧终']),
    19: '^'.join(['很久很久以前，卡比亚大陆上', '居住着人类、精灵和魔兽三个种族。', '', '八把圣剑守护着大陆的和平，',
                  '持有圣剑的圣殿武士', '世世代代守护着卡比亚的人们。', '', '然而有一天，魔兽一族的领主',
                  '夺走了其中的几把圣剑，', '大陆陷入了战火之中。', '', '你是圣殿武士的最后一位首领，',
                  '手持爵士利刃，', '从卡比亚镇出发，', '穿过迷雾森林、熔岩山谷、', '暗影城堡和冰封雪原，',
                  '一直到达末日神殿。', '', '打败各地的魔兽，夺回圣剑，', '让卡比亚大陆重获和平吧！', '',
                  '每打败一个地区的魔兽，', '新的地区就会向你开放。', '收集到的圣剑可以在', '游戏菜单中更换。', '',
                  '勇士，出发吧！']),
    20: '^'.join(['【操作说明】', '', '方向键或2、4、6、8键：', '  移动人物、选择菜单', '5键或确定键：', '  攻击、确认、翻页',
                  '左软键：', '  打开游戏菜单', '右软键：', '  暂停游戏、返回', '', '【游戏说明】', '',
                  '打败地图上所有的敌人', '即可完成关卡。', '完成关卡时剩余的生命值', '越多，获得的星星越多。', '',
                  '打败敌人可以获得经验值，', '经验值达到25时升级，', '每次升级获得10个属性点。', '',
                  '力量：增加攻击力', '敏捷：增加防御力', '耐力：增加生命值上限', '',
                  '在游戏菜单中可以更换', '已经获得的圣剑。', '', '游戏会在完成关卡时自动存档，', '选择“继续游戏”即可读取。'])}

STRINGS = [TEXT.get(i, '') for i in range(21)]


def actor(kind, sheet_id, x, y, health, power, speed, exp, energy=0, left=0):
    body = u16(x) + u16(y) + u16(health) + u16(4) + u16(4) + u16(0) + u16(0) + u16(power) + u16(speed)
    body += u16(exp) + u16(energy)
    return u16(len(body) + 2) + u8(kind) + u8(left) + u32(sheet_id) + body


def stage(cols, rows, walls, header, actors, events):
    layers = [[[0] * cols for _ in range(rows)] for _ in range(3)]
    for r in range(rows):
        for c in range(cols):
            layers[0][r][c] = 1
            if r in (0, rows - 1) or c in (0, cols - 1) or (c, r) in walls:
                layers[1][r][c] = layers[2][r][c] = 1
    tiles = u8(3)
    for i, layer in enumerate(layers):
        tiles += u8(0) + u16(cols) + u16(rows) + u8(16) + u8(16)
        tiles += b''.join((u8 if i == 2 else u16)(v) for row in layer for v in row)
    data = u8(len(header)) + b''.join(u8(v) for v in header) + u16(len(events)) + b''.join(u16(e) for e in events)
    return data + u16(len(actors)) + b''.join(actors) + u8(0), tiles


def midi(notes):
    track = b'\x00\xc0\x00'
    for n in notes:
        track += b'\x00\x90' + bytes([n, 80]) + b'\x30\x80' + bytes([n, 0])
    track += b'\x00\xff\x2f\x00'
    return b'MThd' + u32(6) + u16(0) + u16(1) + u16(96) + b'MTrk' + u32(len(track)) + track


def glyphs(chars):
    data = b''
    for ch in chars:
        gray = subprocess.run(['convert', '-size', '12x12', 'xc:black', '-font', '/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc',
                               '-pointsize', '12', '-fill', 'white', '-gravity', 'center', '-annotate', '+0+0', ch,
                               '-depth', '8', 'gray:-'], capture_output=True, check=True).stdout
        for r in range(12):
            bits = sum(1 << (15 - c) for c in range(12) if gray[r * 12 + c] > 110)
            data += u16(bits)
    return data


def main():
    write('in', u16(len(IMAGES)) + b''.join(utf('%d.png' % i) for i in range(len(IMAGES))))
    for i, (w, h, rgb) in enumerate(IMAGES):
        png('%d.png' % i, w, h, rgb)
    for name, w, h, rgb in PAGES:
        png(name, w, h, rgb)
    for name, rgb in TILES:
        png(name, 16, 16, rgb)
    write('i', u16(len(PAGES)) + b''.join(utf(p[0]) for p in PAGES) + u16(len(TILES)) + b''.join(utf(t[0]) for t in TILES)
          + u16(2) + u8(3) + bytes([0, 1, 2, 3]))
    write('bin.a', records([SHEETS.get(i, 0) for i in range(67)]))
    write('script.s', u16(len(STRINGS)) + b''.join(utf(s) for s in STRINGS))
    write('str.dat', records([midi([60 + t, 64 + t, 67 + t, 72 + t]) for t in range(7)]))
    grunt, boss = (lambda x, y: actor(2, 1, x, y, 30, 8, 2, 15)), (lambda x, y: actor(2, 2, x, y, 120, 15, 1, 25))
    walls = {(20, r) for r in range(14, 25)} | {(c, 18) for c in range(8, 16)}
    maps = [stage(40, 30, walls, [1, 1, 1, 1, 6, -1, 46], [actor(1, 45, 64, 96, 100, 10, 3, 0, 30), grunt(120, 96),
                                                            grunt(300, 200), grunt(200, 400), boss(560, 420)], [45, 1, 2]),
            stage(36, 28, {(c, 12) for c in range(6, 20)}, [-1, -1, -1, 0, -1, 7, 0],
                  [actor(1, 45, 64, 96, 100, 10, 3, 0, 30), grunt(150, 100), grunt(400, 300), boss(480, 380)], [45, 1, 2])]
    write('map.dat', records([m for m, t in maps]))
    write('s.dat', records([t for m, t in maps]))
    chars = sorted(set('经验生命攻击防御等级剩余点数力量敏捷耐力属性加点更换武器回到游戏打开音乐关闭主菜单退出0123456789/-'))
    write('f.png', utf(''.join(chars)) + u32(len(chars) * 24) + glyphs(chars))


if __name__ == '__main__':
    main()
