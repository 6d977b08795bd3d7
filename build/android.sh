#!/usr/bin/env bash
# Android build steps Maven has no plugin for (run in generate-sources, from the project root):
# AARs onto the class path, aapt v1 for R.java and the resource APK, Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-stage $T/generated-sources/r
mkdir -p $T/aar $T/res-stage $T/generated-sources/r $T/classes $T/test-classes $T/r-symbols

# Unpack every AAR: classes onto the class path (test-only AARs onto the test class path), res staged.
tr ':' '\n' < $T/aars-main.txt | sort -u > $T/aars-main.lst
tr ':' '\n' < $T/aars-test.txt | sort -u > $T/aars-test.lst
RES_ARGS=()
PACKAGES=()
while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    if grep -qxF "$aar" $T/aars-main.lst; then out=$T/classes; else out=$T/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$T/res-stage/$name"
        RES_ARGS+=(-S "$T/res-stage/$name")
    fi
done < $T/aars-test.lst

# The app's resources; aapt v1 knows no res/navigation folder, so navigation graphs become xml.
cp -r src/main/res $T/res-stage/app
if [ -d $T/res-stage/app/navigation ]; then
    mkdir -p $T/res-stage/app/xml
    mv $T/res-stage/app/navigation/* $T/res-stage/app/xml/ && rmdir $T/res-stage/app/navigation
fi

# aapt v1 fixes on the staged copies.
python3 - "$T/res-stage" <<'EOF'
import os, re, sys
for root, _, files in os.walk(sys.argv[1]):
    values = os.path.basename(root).startswith('values')
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(root, f)
        s = t = open(p, encoding='utf-8').read()
        t = t.replace('@navigation/', '@xml/')
        if values:
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
            t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
            t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
        else:
            t = re.sub(r'"@id/', '"@+id/', t)
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)
EOF

# Framework attributes and colours newer than framework-res (API 29), given their real ids from android-all.
INCLUDES=(-I $FRAMEWORK)
EXTRA=$T/android-extra
rm -rf $EXTRA && mkdir -p $EXTRA/res/values
ALL=$(find ~/.m2/repository/org/robolectric/android-all -name 'android-all-15-robolectric-14663667-2.jar' | head -1)
python3 - "$T/res-stage" "$FRAMEWORK" "$ALL" "$EXTRA" <<'EOF'
import os, re, subprocess, sys, zipfile
stage, framework, alljar, extra = sys.argv[1:]
used = {'attr': set(), 'color': set()}
for root, _, files in os.walk(stage):
    for f in files:
        if f.endswith('.xml'):
            s = open(os.path.join(root, f), encoding='utf-8').read()
            used['attr'] |= set(re.findall(r'android:(\w+)\s*=', s)) | set(re.findall(r'name="android:(\w+)"', s)) | set(re.findall(r'\?android:(?:attr/)?(\w+)', s))
            used['color'] |= set(re.findall(r'@android:color/(\w+)', s))
dump = subprocess.run(['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout
have = {k: set(re.findall(r'spec resource 0x\w+ android:%s/(\w+)' % k, dump)) for k in used}
publics, decls = [], []
for kind in used:
    missing = used[kind] - have[kind]
    if not missing:
        continue
    out = subprocess.run(['javap', '-constants', '-cp', alljar, 'android.R$' + kind], capture_output=True, text=True).stdout
    ids = dict(re.findall(r'int (\w+) = (-?\d+);', out))
    for name in sorted(missing):
        if name in ids:
            publics.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, int(ids[name]) & 0xffffffff))
            decls.append('<attr name="%s"/>' % name if kind == 'attr' else '<color name="%s">#000000</color>' % name)
open(os.path.join(extra, 'res/values/public.xml'), 'w').write('<resources>\n' + '\n'.join(decls + publics) + '\n</resources>\n')
open(os.path.join(extra, 'AndroidManifest.xml'), 'w').write('<manifest package="android"/>\n')
EOF
aapt package -f -x -M $EXTRA/AndroidManifest.xml -S $EXTRA/res -I $FRAMEWORK -F $EXTRA/android-extra.apk
INCLUDES+=(-I $EXTRA/android-extra.apk)

EXTRA_PACKAGES=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | grep -vx 'com.obveren.attendance' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${INCLUDES[@]}" \
    -S $T/res-stage/app "${RES_ARGS[@]}" --extra-packages "$EXTRA_PACKAGES" \
    -J $T/generated-sources/r --output-text-symbols $T/r-symbols -F $T/resources.ap_

# Robolectric reads its resources and manifest from here.
mkdir -p $T/test-classes/com/android/tools $T/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obveren.attendance
EOF
