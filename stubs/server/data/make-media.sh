#!/bin/sh
# Makes the stand-in server's media files (short tones, a tiny video, plain thumbnails/wallpapers).
# Run once from this folder; needs sox (libsox-fmt-mp3) and ffmpeg. The results are kept in the repo.
set -e
tone() { sox -n -r 22050 -c 1 -C 32 "$1" synth "$2" sine "$3" fade 0.05 "$2" 0.1; }
mkdir -p audio archive/qori-murottal archive/qori-juz-amma video images wallpapers/qori
tone "archive/qori-murottal/001 Al Fatihah.mp3" 2 440
tone "archive/qori-murottal/112 Al Ikhlas.mp3" 1.5 523
tone "archive/qori-murottal/114 An Nas.mp3" 1.5 587
tone "archive/qori-juz-amma/103 Al Asr.mp3" 1 659
tone "archive/qori-juz-amma/108 Al Kautsar.mp3" 1 698
for f in a:392 b:494 c:554 d:622 e:740; do tone "audio/tone-${f%%:*}.mp3" 1.5 "${f#*:}"; done
ffmpeg -loglevel error -y -f lavfi -i color=c=0x2e7d32:s=120x90 -frames:v 1 images/thumb.jpg
ffmpeg -loglevel error -y -f lavfi -i color=c=0x2e7d32:s=120x90 -frames:v 1 images/thumb.png
ffmpeg -loglevel error -y -f lavfi -i color=c=0x1565c0:s=120x90 -frames:v 1 archive/qori-murottal/qori-murottal_thumb.jpg
ffmpeg -loglevel error -y -f lavfi -i color=c=0x00695c:s=180x320 -frames:v 1 wallpapers/qori/wall_masjid_nabawi.jpg
ffmpeg -loglevel error -y -f lavfi -i color=c=0x6a1b9a:s=180x320 -frames:v 1 wallpapers/qori/wall_kaligrafi_emas.jpg
ffmpeg -loglevel error -y -f lavfi -i color=c=0xef6c00:s=180x320 -frames:v 1 wallpapers/qori/wall_senja_di_padang_pasir.jpg
ffmpeg -loglevel error -y -f lavfi -i testsrc=s=160x120:r=10:d=1 -f lavfi -i sine=f=440:d=1 \
  -c:v libx264 -pix_fmt yuv420p -c:a aac -b:a 32k -shortest -movflags +faststart video/sample.mp4
