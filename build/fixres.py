import re, sys, os
# make aapt2-era library resources readable by aapt1
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(root, f)
        s = open(p, encoding='utf-8').read()
        o = s
        s = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]*)">\s*</id>', r'<item type="id" name="\1"/>', s)
        if '/layout' in root:
            s = s.replace('"@id/', '"@+id/')
        def dedupe(m):
            seen = set(); out = []
            for line in m.group(0).split('\n'):
                a = re.search(r'<attr name="([^"]*)"', line)
                if a and line.strip().endswith('/>'):
                    if a.group(1) in seen:
                        continue
                    seen.add(a.group(1))
                out.append(line)
            return '\n'.join(out)
        s = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, s, flags=re.S)
        s = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', s)
        # Debian's framework-res.apk is API 29, which lacks android:lStar: a styleable keeps its R field
        # (ColorStateListItem_android_lStar, which androidx.core reads) through an own attribute of that name
        s = re.sub(r'<attr name="android:(lStar)"\s*/>', r'<attr name="android_\1" format="float"/>', s)
        s = re.sub(r'\s*<item name="android:(lStar)">[^<]*</item>', '', s)
        s = re.sub(r'\s+android:(lStar)="[^"]*"', '', s)
        if s != o:
            open(p, 'w', encoding='utf-8').write(s)
