set -e
cd target
for a in dependency/*.aar;do
d=${a%.aar}
unzip -qo $a -d $d
unzip -qo $d/classes.jar -d classes
[ -d $d/res ]&&aapt2 compile --dir $d/res -o $d.zip&&R="$R -R $d.zip"
P=$P:`sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml`
done
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link -o app.apk -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml $R -R app.zip --auto-add-overlay --warn-manifest-validation --java gen --extra-packages ${P#:}
javac -d classes `find gen -name R.java`
